/*
 * Assembles the school view. The top area holds a detail table for a single selected school, a
 * statistics table, the school list and Store/Delete buttons, with a value chart below. The
 * engine's result writer is the selection set shared by the chart, the statistics and detail
 * tables and the list's selection. The result sink is the full registry shown in the list and used
 * by the popup actions. The refresh steps are separate methods so the plugin can run just the one
 * an event needs, and refreshAll runs them all.
 */
package no.torteno.prombe.lsss.schoolview;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.gui.PluginPanel;
import no.torteno.lsss.gui.components.Colors;
import no.torteno.lsss.gui.components.StatisticsTable;
import no.torteno.lsss.gui.components.TablePanel;
import no.torteno.lsss.gui.components.ValueChart;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.tools.swing.table.CellRenderers;
import no.torteno.tools.swing.table.ColumnSpec;

class SchoolPanel extends PluginPanel {
    private final PrombeEngine engine;
    private final SelectionDataSource selectionSource;
    private final ValueChart chart;
    private final StatisticsTable tableView;
    private final JSplitPane splitPane;
    private final PingDetailTableModel detailModel;
    private final PingTableView pingTable;
    private final PingButtonPanel buttonPanel;

    SchoolPanel(SchoolViewPlugin plugin) {
        super(plugin);
        // The engine comes from the Prombe plugin, which must be reachable when the panel is
        // built.
        this.engine = plugin.getPlugin(PrombePlugin.class).getEngine();
        this.selectionSource = new SelectionDataSource(this.engine.getResultWriter());
        this.chart = new ValueChart(plugin.getContext(), this.selectionSource);
        this.tableView = new StatisticsTable(plugin.getContext(), this.selectionSource, this.chart);
        ((ColumnSpec) this.tableView.getColumns().get(3)).setTitle("sV");
        TablePanel tablePanel = new TablePanel(this.tableView);
        this.pingTable = new PingTableView(new PingTableModel(this.engine.getResultSink()), this.engine.getResultWriter());
        JScrollPane pingPaneScroll = new JScrollPane(this.pingTable.getTable());
        // The same listener is added to the table and to its scroll pane, so the popup can be
        // opened from either.
        PopupMouseListener mouseListener = new PopupMouseListener(e -> this.createPopupMenu());
        this.pingTable.getTable().addMouseListener(mouseListener);
        pingPaneScroll.addMouseListener(mouseListener);
        // 0 is JSplitPane.VERTICAL_SPLIT. Statistics sit above the school list, the divider starts
        // 100 pixels down, and resize weight 0 gives extra height to the list.
        JSplitPane pingDetailPane = new JSplitPane(0, new JScrollPane(tablePanel), pingPaneScroll);
        pingDetailPane.setBackground(Colors.BACKGROUND);
        pingDetailPane.setResizeWeight(0.0d);
        pingDetailPane.setDividerLocation(100);
        Box pingDetailBox = Box.createVerticalBox();
        this.detailModel = new PingDetailTableModel(this.engine.getResultWriter());
        pingDetailBox.add(new JScrollPane(SchoolPanel.createDetailTable(this.detailModel)));
        // 1 is HORIZONTAL_SPLIT. The detail table is on the left at 240 pixels, and extra width
        // goes to the right side.
        JSplitPane leftSplit = new JSplitPane(1, pingDetailBox, pingDetailPane);
        leftSplit.setResizeWeight(0.0d);
        leftSplit.setDividerLocation(240);
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(leftSplit);
        this.buttonPanel = new PingButtonPanel(this.engine);
        leftPanel.add(this.buttonPanel.getComponent(), "South");
        this.splitPane = new JSplitPane(0, leftPanel, this.chart.getComponent());
        this.splitPane.setBackground(Colors.BACKGROUND);
        // Weight 1 gives all extra height to the upper part, so the chart below gets none of it.
        this.splitPane.setResizeWeight(1.0d);
        this.splitPane.setMinimumSize(new Dimension(450, 220));
        // Equal minimum and maximum widths fix the width at 450, while the height may grow without
        // limit.
        this.splitPane.setMaximumSize(new Dimension(450, Integer.MAX_VALUE));
        // Fills the views, the list and the buttons from the current engine state before any
        // change event arrives.
        this.refreshAll();
    }

    private JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        // Which items are enabled is decided once, from the selection at the moment the menu is
        // built.
        Set<no.torteno.prombe.lsss.engine.schools.School> schools = this.engine.getResultWriter().getSchools();
        JMenuItem deletePings = no.torteno.tools.swing.menu.items.MenuItems.decorate(popup.add("Delete selected schools"));
        deletePings.setEnabled(!schools.isEmpty());
        deletePings.addActionListener(e -> this.engine.getResultSink().deleteSchools(schools));
        JMenuItem mergePings = popup.add("Merge selected schools");
        mergePings.setEnabled(schools.size() > 1);
        // Merging is offered only when at least two schools are selected.
        mergePings.addActionListener(e -> this.engine.getResultSink().mergeSchools(schools));
        JMenuItem gotoPing = popup.add("Go to first ping in selected schools");
        gotoPing.setEnabled(!schools.isEmpty());
        // Takes the earliest first ping among the selected schools by Ping's natural order and
        // moves the sample selector to it. With no schools, nothing happens.
        gotoPing.addActionListener(e -> schools.stream().map(ping -> (Ping) ping.getRange().first).min(Comparator.naturalOrder()).ifPresent(this.engine.getSampleSelector()::goTo));
        popup.addSeparator();
        popup.add("Visualizer dialog...").addActionListener(e -> new no.torteno.prombe.lsss.dialog.SchoolVisualizer(this.engine, this.getComponent()));
        return popup;
    }

    private static JTable createDetailTable(PingDetailTableModel model) {
        JTable table = new JTable(model);
        table.getColumnModel().getColumn(1).setCellRenderer(CellRenderers.aligned(4));
        return table;
    }

    @Override
    public JComponent getComponent() {
        return this.splitPane;
    }

    private static void fireRowsUpdated(AbstractTableModel model) {
        int rowCount = model.getRowCount();
        // An empty model fires nothing, since 0 to -1 is not a valid row range.
        if (rowCount > 0) {
            model.fireTableRowsUpdated(0, rowCount - 1);
        }
    }

    private void fireDetailUpdated() {
        SchoolPanel.fireRowsUpdated(this.detailModel);
    }

    void fireModelUpdated() {
        SchoolPanel.fireRowsUpdated(this.pingTable.getModel());
    }

    void refreshModel() {
        this.pingTable.getModel().refresh();
    }

    private void syncSelection() {
        this.pingTable.syncSelection();
    }

    /**
     * Refreshes everything that depends on the selection set, marking the chart as having no data
     * when the selection is empty. syncSelection comes last so the table selection matches the
     * set.
     */
    void refreshViews() {
        this.chart.refresh();
        this.chart.setDataAvailable(!this.selectionSource.getPings().isEmpty());
        this.tableView.refresh();
        this.fireDetailUpdated();
        this.syncSelection();
    }

    void refreshButtons() {
        this.buttonPanel.updateButtons();
    }

    /**
     * Selection-dependent views come first, then the list is reconciled with the registry and its
     * rows redrawn, and the buttons come last.
     */
    void refreshAll() {
        this.refreshViews();
        this.refreshModel();
        this.fireModelUpdated();
        this.refreshButtons();
    }
}
