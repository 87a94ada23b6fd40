/*
 * Panel that shows a school's aspects as a tree above a content area, inside a vertical split
 * pane. setSchool rebuilds the tree with "All pings", "Per ping" and "Grow parameters" branches.
 * Tree selection picks the ContentProvider whose component fills the content area. The node
 * classes read the school and ping fields directly, so refreshContent runs after either field
 * changes. With no school, the content area shows a fixed message instead of asking the selected
 * node.
 */
package no.torteno.promus.lsss.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.ui.ViewPanel;
import no.torteno.promus.lsss.school.PerPing;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.swing.SwingTools;

import org.jetbrains.annotations.Nullable;

class SchoolDetailPanel extends ViewPanel {

    private final JPanel contentPanel = new JPanel(new BorderLayout());
    private final JPanel treePanel = new JPanel(new BorderLayout());
    private final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treePanel, contentPanel);
    private final NodeTree tree = new NodeTree(new PanelNode("School", new EmptyContent()));
    /**
     * Shown for aspects that are not available yet
     */
    final JLabel statusLabel = new JLabel("Not ready.");
    @Nullable
    School school;
    @Nullable
    TimeSlot ping;
    /**
     * Starts as EmptyContent, so setSchool and createContent have a provider before any tree
     * selection.
     */
    private ContentProvider selectedNode = new EmptyContent();

    SchoolDetailPanel(SchoolView root) {
        super(root);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // A null node, as when the selection is cleared, leaves the previous provider in
                // place.
                PanelNode node = (PanelNode) tree.getLastSelectedPathComponent();
                if (node != null) {
                    selectedNode = node.getProvider();
                    refreshContent();
                }
            }
        });

        treePanel.add(new JScrollPane(tree));

        // The width is taken from the split pane, which is 0 before layout. Only the 50-pixel
        // height therefore shapes the tree area at first.
        treePanel.setPreferredSize(new Dimension(splitPane.getWidth(), 50));
    }

    @Override
    public JComponent getComponent() {
        return splitPane;
    }

    void setSchool(@Nullable School school) {
        this.school = school;
        // The old selection's title is saved before clearing. This lets the same node be
        // re-selected by title in the new tree, for example keeping an aspect open when switching
        // to a school that also has it.
        String selectedPath = selectedNode.getTitle();
        tree.clear();
        if (school != null) {
            tree.addNode(buildAllPingsNode(school));
            tree.addNode(buildPerPingNode(school));
            tree.addNode(new PanelNode("Grow parameters",
                            new GrowParamsNode(this)
                    )
            );
        }

        tree.expandAll();
        tree.select(selectedPath);
        tree.setAutoSelect(true);
        refreshContent();
    }

    private PanelNode buildAllPingsNode(@Nullable School school) {
        PanelNode allPings = new PanelNode("All pings",
                new AllPingsNode(this));
        if (school == null) {
            return allPings;
        }
        for (Renderer pa : school.getProcessorContext().getAspects()) {
            String aName = pa.getKey().getName();
            // Titles join the heading's string form and the aspect name with a space. The same
            // aspect under both headings then gets distinct titles, as long as the two headings
            // print differently.
            String path = allPings.toString() + " " + aName;
            PingAspectNode asp = new PingAspectNode(this,
                    pa.getClass(), path);
            allPings.add(new PanelNode(aName, asp));
        }
        return allPings;
    }

    private PanelNode buildPerPingNode(@Nullable School school) {
        PanelNode perPing = new PanelNode("Per ping",
                new PerPingNode(this));
        if (school == null) {
            return perPing;
        }
        // the aspects of the first ping decide the child nodes
        Map<TimeSlot, PerPing> pings = school.getEntries();
        // An empty entry map leaves the heading without children. Aspects that appear only on
        // later pings get no node.
        if (!pings.isEmpty()) {
            PerPing first = pings.values().iterator().next();
            // one child per aspect
            for (StatefulSection aspect : first.getAspects()) {
                String aName = aspect.getKey().getName();
                String path = perPing.toString() + " " + aName;
                ComputedAspectNode cna = new ComputedAspectNode(this,
                        aspect.getClass(), path);
                PanelNode n = new PanelNode(aName, cna);
                perPing.add(n);
            }
        }
        return perPing;
    }

    void setPing(@Nullable TimeSlot ping) {
        this.ping = ping;
        // Only the content is rebuilt; the tree keeps its nodes, since they depend only on the
        // school.
        refreshContent();
    }

    /**
     * Builds a new component on each call and swaps it into the content panel.
     */
    private void refreshContent() {
        // swap component
        SwingTools.replaceContent(contentPanel, createContent());
    }

    private JComponent createContent() {
        if (school == null) {
            return new JLabel("No school selected.", SwingConstants.CENTER);
        }
        return selectedNode.createComponent();
    }

}
