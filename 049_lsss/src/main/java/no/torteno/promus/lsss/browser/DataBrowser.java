/*
 * Shows PROMUS data for the current school as a navigation tree above a content area, both held in
 * a vertical split pane. The tree is built once, in the constructor, from the layer selector's
 * school aspects. It has a "School" root with three children: "All pings" (one child per renderer
 * family), "Per ping" (one child per data item family) and "Grow parameters". Every tree selection
 * change calls refresh. refresh asks selectedContent for a component and installs it in the
 * content panel with Dialogs.setContent. selectedContent gets that component from the selected
 * node's factory, passing the current school and the current ping.
 */
package no.torteno.promus.lsss.browser;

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

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.promus.lsss.grow.NtDatePings;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * A panel with all PROMUS data visible in a hierarchical tree.
 */
final class DataBrowser extends ModulePanel {
    /**
     * Source of the current school and school aspects (through the layer selector) and of the
     * current ping (through the engine settings), all read again on each refresh.
     */
    private final EventedModule module;

    private final JPanel contentPanel = new JPanel(new BorderLayout());

    private final JPanel treePanel = new JPanel(new BorderLayout());
    /**
     * The tree sits on top and the content below; this split pane is the component handed to the
     * host through getComponent.
     */
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, contentPanel);

    private final JTree tree;


    DataBrowser(EventedModule module) {
        super(module);
        this.module = module;

        // The tree structure is fixed after this call; from then on only the content panel below
        // it changes.
        tree = buildTree(module.getLayerSelector().getSchoolAspects());

        // Each selection change builds a fresh content component and replaces the previous one.
        tree.addTreeSelectionListener(e -> refresh());

        // force expanded
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);

        contentPanel.setBackground(Color.WHITE);
        treePanel.add(new JScrollPane(tree));
        // At construction the split pane has not been laid out, so its width is 0; only the 50
        // pixel preferred height of the tree area has an effect.
        treePanel.setPreferredSize(new Dimension(splitPane.getWidth(), 50));
        // Fills the content panel at once; with no school, or no tree selection yet, it shows a
        // centered message label.
        refresh();
    }


    @Override
    public JComponent getComponent() {
        return splitPane;
    }


    /** Build and populate the tree. */
    private static JTree buildTree(SchoolAspects aspects) {
        // using dummy views whenever these values are selected
        ViewNode root = new ViewNode("School", (s, e) -> new JLabel());

        root.add(buildAllPingsNode(aspects.getAspects()));
        root.add(buildPerPingNode(aspects.getDistributions()));
        // This factory ignores the ping and builds a component for the selected school's grow
        // parameters each time the node is selected.
        root.add(new ViewNode("Grow parameters", (s, e) -> new JScrollPane(s.getGrowParameters().createComponent(false))));

        // Each node shows its label, which ViewNode passes to the superclass as the user object.
        return new JTree(new DefaultTreeModel(root));
    }


    /**
     * Constructs the sub-tree for the aspects over all pings of the selected school.
     */
    private static ViewNode buildAllPingsNode(List<RendererFamily> dataFamilies) {
        // The parent node only shows an explanatory label; its children show the actual data.
        ViewNode root = new ViewNode("All pings",
                (s, e) -> new JLabel("Aspects for all pings in selected school.", SwingConstants.CENTER));

        for (RendererFamily family : dataFamilies) {
            String label = family.getLabel().getTitle();
            // Each lambda captures its own family, so each child looks up only that family's
            // renderer for the selected school.
            root.add(new ViewNode(label, (s, e) -> allPingsContent(s, family)));
        }

        return root;
    }


    /**
     * Builds the "Per ping" sub-tree; unlike the all-pings children, its factories also use the
     * ping argument, which may be null.
     */
    private static ViewNode buildPerPingNode(List<DataItemFamily> dataFamilies) {
        ViewNode root = new ViewNode("Per ping",
                (s, e) -> new JLabel("Aspects for selected ping and school.", SwingConstants.CENTER));

        for (DataItemFamily family : dataFamilies) {
            String label = family.getLabel().getTitle();
            root.add(new ViewNode(label, (s, e) -> perPingContent(s, e, family)));
        }

        return root;
    }


    /**
     * Rebuilds the content for the current selection; the constructor calls it, and so does every
     * tree selection change.
     */
    void refresh() {
        Dialogs.setContent(contentPanel, selectedContent());
    }


    /**
     * Checks are made in this order: school first, then tree selection, then ping. For example,
     * with a node selected but no school, the result is still "No school selected.".
     */
    private JComponent selectedContent() {
        School school = module.getLayerSelector().getCurrentSchool();

        if (school == null)
            return new JLabel("No school selected.", SwingConstants.CENTER);

        // Every node that buildTree adds is a ViewNode, so the cast holds for any selection in
        // this tree.
        ViewNode selected = (ViewNode) tree.getLastSelectedPathComponent();

        if (selected == null)
            return new JLabel("No data selected.", SwingConstants.CENTER);

        // This may be null; it is passed on unchanged, and only the per-ping factories act on it.
        PingIndex echo = module.getEngineSettings().getCurrentValue();

        return selected.viewFactory.apply(school, echo);
    }


    private static JComponent allPingsContent(School school, RendererFamily family) {
        // A null renderer for this family is reported as "Not ready." rather than treated as an
        // error.
        Renderer renderer = school.getDataSource().findByKind(family);

        if (renderer == null)
            return new JLabel("Not ready.", SwingConstants.CENTER);

        return renderer.createDetailPanel().createScrollPane();
    }


    /**
     * @param echo echo sample defining the ping; here it can be {@code null}, which we interpret as the
     *               current ping is not part of the selected school
     */
    private static JComponent perPingContent(School school, @Nullable PingIndex echo, DataItemFamily family) {
        // A null echo skips the lookup, so getEntryFor is never called with null; both cases end
        // with the same message.
        NtDatePings pings = echo == null ? null : school.getEntryFor(echo);

        if (pings == null)
            return new JLabel("The current ping is not part of the selected school.", SwingConstants.CENTER);

        // Entry found, but no item of this family in it: the result is shown as "Not computed.".
        DataItem item = pings.findByKind(family);

        if (item == null)
            return new JLabel("Not computed.", SwingConstants.CENTER);

        return item.createDetailPanel().createScrollPane();
    }

}
