/*
 * Shows computed aspects of the selected school. The upper half of a vertical split holds a tree
 * of aspect names, and the lower half holds the view for the selected node. Each tree node carries
 * a factory that builds that view from the selected school and the current ping. Every tree
 * selection change calls refresh, which asks the school and ping views for their current values,
 * runs the selected node's factory and swaps the result into the lower pane. Placeholder labels
 * stand in when there is no school, no selection, no ping match or no result yet.
 */
package no.torteno.promus.lsss.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.ui.ViewContent;
import no.torteno.promus.lsss.school.model.School;
import no.torteno.promus.lsss.school.model.SchoolPing;
import no.torteno.promus.lsss.school.model.aspect.AllPingAspect;
import no.torteno.promus.lsss.school.model.aspect.AllPingAspectResult;
import no.torteno.promus.lsss.school.model.aspect.AspectDefinitions;
import no.torteno.promus.lsss.school.model.aspect.PingAspect;
import no.torteno.promus.lsss.school.model.aspect.PingAspectResult;
import no.torteno.tools.swing.SwingUtil;

import org.jspecify.annotations.Nullable;

final class AspectTreePanel extends ViewContent {
  private final AspectContext context;
  private final JPanel aspectPanel = new JPanel(new BorderLayout());
  private final JPanel treePanel = new JPanel(new BorderLayout());
  /**
   * The tree pane sits above the divider and the aspect content below it; the split pane itself is
   * what getComponent hands to the host.
   */
  private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, aspectPanel);
  private final JTree tree;

  AspectTreePanel(AspectContext context) {
    super(context);
    this.context = context;
    // The tree is built once from the aspect definitions known at construction; refresh only
    // replaces the content pane, never the tree.
    tree = buildTree(context.getSchoolView().getAspectDefinitions());
    tree.addTreeSelectionListener(e -> refresh());
    // getRowCount grows as rows open, because expanding row i inserts its children right after it,
    // so one pass expands every level.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
    }
    aspectPanel.setBackground(Color.WHITE);
    treePanel.add(new JScrollPane(tree));
    // The split pane has not been laid out yet, so its width here is 0; the 50-pixel height sets
    // how tall the tree pane starts.
    treePanel.setPreferredSize(new Dimension(splitPane.getWidth(), 50));
    // Fills the lower pane before any selection, which shows "No school selected." or "No data
    // selected.".
    refresh();
  }

  @Override
  public JComponent getComponent() {
    return splitPane;
  }

  private static JTree buildTree(AspectDefinitions aspectDefinition) {
    // Selecting the root shows an empty label.
    ComponentNode root = new ComponentNode("School", (s, __) -> new JLabel());
    root.add(allPingsNode(aspectDefinition.getAllPingAspects()));
    root.add(perPingNode(aspectDefinition.getPerPingAspects()));
    root.add(new ComponentNode("Grow parameters",
        (s, __) -> new JScrollPane(s.getGrowParameters().createView(false))));
    return new JTree(new DefaultTreeModel(root));
  }

  private static ComponentNode allPingsNode(List<AllPingAspect> aspectDefinitions) {
    ComponentNode root = new ComponentNode("All pings", (s, __) -> new JLabel("Aspects for all pings in selected school.", SwingConstants.CENTER));
    for (AllPingAspect ad : aspectDefinitions) {
      var displayName = ad.getDescriptor().getName();
      // The lambda captures this loop's aspect and ignores the ping argument, since these results
      // belong to the whole school.
      root.add(new ComponentNode(displayName, (s, __) -> renderAllPings(s, ad)));
    }
    return root;
  }

  private static ComponentNode perPingNode(List<PingAspect> aspectDefinitions) {
    ComponentNode root = new ComponentNode("Per ping", (s, __) -> new JLabel("Aspects for selected ping and school.", SwingConstants.CENTER));
    for (PingAspect ad : aspectDefinitions) {
      var displayName = ad.getDescriptor().getName();
      // Passes the current ping through, which may be null; renderPing handles that case.
      root.add(new ComponentNode(displayName, (s, p) -> renderPing(s, p, ad)));
    }
    return root;
  }

  void refresh() {
    SwingUtil.setContent(aspectPanel, currentContent());
  }

  /**
   * The checks run in a fixed order: no school, then no selected node, then the node's factory. So
   * a missing school hides even a valid selection.
   */
  private JComponent currentContent() {
    School school = context.getSchoolView().getSelectedSchool();
    if (school == null) {
      return new JLabel("No school selected.", SwingConstants.CENTER);
    }
    // Find current component
    ComponentNode selectedNode = (ComponentNode) tree.getLastSelectedPathComponent();
    if (selectedNode == null) {
      return new JLabel("No data selected.", SwingConstants.CENTER);
    }
    Ping ping = context.getPingView().getCurrentPing();
    return selectedNode.componentFactory.apply(school, ping);
  }

  private static JComponent renderAllPings(School school, AllPingAspect ad) {
    // A missing entry in the school's results is shown as "Not ready." rather than an error; each
    // call builds a new component from the stored presentation.
    AllPingAspectResult aspect = school.getAspectResults().get(ad);
    if (aspect == null) {
      return new JLabel("Not ready.", SwingConstants.CENTER);
    }
    return aspect.getPresentation().createComponent();
  }

  private static JComponent renderPing(School school, @Nullable Ping ping, PingAspect ad) {
    // A null ping and a ping the school does not contain both end up as a null SchoolPing and get
    // the same message.
    SchoolPing schoolPing = ping != null
        ? school.getSchoolPing(ping)
        : null;
    if (schoolPing == null) {
      return new JLabel("The current ping is not part of the selected school.",
          SwingConstants.CENTER);
    }
    PingAspectResult ap = schoolPing.getAspect(ad);
    if (ap == null) {
      return new JLabel("Not computed.", SwingConstants.CENTER);
    }
    return ap.getPresentation().createComponent();
  }
}
