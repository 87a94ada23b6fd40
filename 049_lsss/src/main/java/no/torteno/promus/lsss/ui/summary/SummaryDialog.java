/*
 * Builds the interpretation pane once, in its constructor, from the context's engine and grow
 * tool. The left side holds the details and buttons, and the right side holds the store toolbar
 * over the school tree. A single key listener on both the panel and the tree forwards shortcuts
 * back into this object, which deletes through the grow tool. Every selection change in the
 * session refreshes the details on the Swing event thread. The finished panel is either embedded
 * through getComponent or wrapped in a dialog by show, and the same panel instance is used either
 * way.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.tools.grow.GrowTool;

/**
 * The interpretation pane: the session's school tree beside the selected schools' summary with its
 * store and delete buttons, the details of the selected school and the school candidate navigation.
 * G grows the selected schools and Delete removes them.
 */
public final class SummaryDialog {
    /**
     * Package-visible rather than private, so other classes of this package can read them.
     */
    final SummaryContext context;
    final GrowTool navigator;
    final GrowthSession session;
    final DepthEngine depthEngine;
    private final StoreToolbar toolbar;
    private final SchoolTreeView treeView;
    private final EchoSummaryPanel details = new EchoSummaryPanel();
    private final JPanel panel = new JPanel(new BorderLayout());

    public SummaryDialog(SummaryContext context) {
        this.context = context;
        PromusEngine engine = context.getEngine();
        navigator = context.getGrowTool();
        session = engine.getSchools();
        depthEngine = engine.getDepthEngine();
        toolbar = new StoreToolbar(engine);
        // The tree is handed the toolbar built just above, so the toolbar must exist first; it
        // also gets the ping range controller's exporter.
        treeView = new SchoolTreeView(engine.getLsss(), session, toolbar, engine.getPingRangeController().getExporter());
        CandidateNavigator candidates = new CandidateNavigator(engine);

        JPanel navigation = new JPanel(new FlowLayout(FlowLayout.LEADING));
        navigation.add(candidates.getPrevButton());
        navigation.add(new JLabel("S"));
        navigation.add(candidates.getNextButton());
        JPanel left = new JPanel(new BorderLayout());
        left.add(details.getComponent());
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(toolbar.buildButtonPanel());
        buttons.add(navigation, BorderLayout.SOUTH);
        left.add(buttons, BorderLayout.SOUTH);
        // The toolbar's own component sits above the scrolling tree, and the divider starts 85
        // pixels down.
        JSplitPane right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, toolbar.getComponent(),
                new JScrollPane(treeView.tree));
        right.setDividerLocation(85);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        // A resize weight of 0.5 shares any extra width equally between the two sides.
        split.setResizeWeight(0.5);
        panel.add(split);

        // One handler serves both the panel and the tree, so a shortcut works whichever of them
        // has keyboard focus.
        KeyShortcutHandler keys = new KeyShortcutHandler(context, this);
        panel.addKeyListener(keys);
        treeView.tree.addKeyListener(keys);
        // The cursor value and current school are read when the queued task runs, not when it is
        // queued, so a burst of selection changes shows the latest state.
        Runnable showSelected = () -> SwingUtilities.invokeLater(() -> details.update(
                engine.getCursor().getCurrentValue(), session.getCurrentSchool()));
        session.getSelectionChanged().addListener(_ -> showSelected.run());
        // Called once directly, so the details are filled in before the first selection change.
        showSelected.run();
    }

    public JComponent getComponent() {
        return panel;
    }

    /** Removes the selected schools, selecting the next one. */
    void deleteSelection() {
        navigator.removeSelection();
    }

    /** Shows the pane in a dialog of its own, closed by its Close button or the window's. */
    public JDialog show(Component parent) {
        JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "PROMUS interpretation");
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        // The window's own close button does nothing by itself; closing from the window is left to
        // the window listener, which is handed the Close button.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowCloseListener(this, close));
        JPanel south = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        south.add(close);
        // A Swing component has one parent, so adding the panel here takes it out of any container
        // it was embedded in through getComponent.
        dialog.add(panel);
        dialog.add(south, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // The dialog is modeless, since no modality is set, so setVisible returns at once and the
        // dialog is returned open.
        dialog.setVisible(true);
        return dialog;
    }
}
