/*
 * Builds the details panel as a horizontal split. The left side holds the single-school parameter
 * table with the Store/Delete bar. The right side is a vertical split with the category chart
 * above the sortable school table. The chart and both tables read the engine's shared school
 * selection, and the school table also writes it. DetailsModule calls the refresh methods when
 * signals fire. The school table's context menu offers delete, merge, navigation, column choice
 * and the visualizer.
 */
package no.torteno.prombe.lsss.details;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.attribute.Attributes;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.ui.widgets.CategorySelector;
import no.torteno.lsss.ui.widgets.Chart;
import no.torteno.lsss.ui.widgets.ChartMode;
import no.torteno.lsss.ui.widgets.ChartPanel;
import no.torteno.lsss.ui.widgets.Colors;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.visualizer.SchoolDialog;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.config.form.Form;
import no.torteno.tools.config.form.fields.FieldFactory;
import no.torteno.tools.config.form.fields.FieldStyle;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.swing.PopupMouseListener;
import no.torteno.prombe.common.resources.Icons;
import no.torteno.tools.swing.table.TableUtils;

final class DetailsView extends ModulePanel {
  private final Chart table;
  private final DataTable dataTable;
  private final CategorySelector chartSelector;
  private final JSplitPane splitPane;
  private final ParameterTableModel parameterTableModel;
  private final StoreDeleteBar buttonBar;
  private final PrombeEngine engine;
  private final SelectedPingSource source;

  DetailsView(final DetailsModule module) {
    super(module);
    this.engine = module.getEngine();
    // One source feeds both the category selector and the chart, so both follow the current school
    // selection.
    source = new SelectedPingSource(engine.getSelection());
    chartSelector = new CategorySelector(module.getApplication(), source);
    chartSelector.selectionChanged().addListener((Listener) this::onCategorySelected);
    table = new Chart(module.getApplication(), source, chartSelector, ChartMode.SINGLE_VALUE);
    final ChartPanel pingTable = new ChartPanel(table);
    final JPanel panel1 = new JPanel(new BorderLayout());
    panel1.add(new JScrollPane(pingTable));
    panel1.add(chartSelector.getComponent(), BorderLayout.SOUTH);
    dataTable = new DataTable(new RowsModel(engine.getSchoolRegistry()), engine.getSelection());
    final JScrollPane scrollPane1 = new JScrollPane(dataTable.getTable());
    // One popup listener is shared by the table, its header and the scroll pane, so the menu also
    // opens over the empty area below the rows; it calls createContextMenu, which reads the
    // selection when it runs.
    final PopupMouseListener mouseAdapter = new PopupMouseListener(e ->
        createContextMenu());
    dataTable.getTable().addMouseListener(mouseAdapter);
    dataTable.getTable().getTableHeader().addMouseListener(mouseAdapter);
    scrollPane1.addMouseListener(mouseAdapter);
    final JSplitPane splitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panel1, scrollPane1);
    splitPane2.setBackground(Colors.BACKGROUND);
    splitPane2.setResizeWeight(0.0);
    // The chart strip starts 100 pixels high, and the resize weight 0.0 gives all extra height to
    // the school table.
    splitPane2.setDividerLocation(100);
    parameterTableModel = new ParameterTableModel(engine.getSelection());
    buttonBar = new StoreDeleteBar(engine);
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JScrollPane(createParameterTable(parameterTableModel)));
    panel.add(buttonBar.getComponent(), BorderLayout.SOUTH);
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, splitPane2);
    splitPane.setResizeWeight(0.0);
    // The left pane starts 220 pixels wide with extra width going right, and equal minimum and
    // maximum widths pin the whole split at 450 pixels.
    splitPane.setDividerLocation(220);
    splitPane.setMinimumSize(new Dimension(450, 220));
    splitPane.setMaximumSize(new Dimension(450, Integer.MAX_VALUE));
    refreshAll();
  }

  /**
   * Acts only when exactly one category button is on. Each selected school with an empty attribute
   * set then gets one attribute, keyed by the category's acoustic id with value "1"; for id 12 the
   * key is "12". Schools that already carry attributes are left unchanged.
   */
  private void onCategorySelected() {
    final List<AcousticCategory> selected = chartSelector.getButtons().entrySet().stream()
        .filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).toList();

    if (selected.size() != 1) {
      // No precise category was selected
      return;
    }

    final AcousticCategory category = selected.getFirst();
    final int id = category.getCompId().getAcousticCategory();
    for (School school : engine.getSelection().getSchools()) {
      final Attributes parameterSet = school.getAttributes();
      if (parameterSet.isEmpty()) {
        parameterSet.set(Integer.toString(id), "1");
      }
    }
  }

  /**
   * The school set is read once when the menu is built, so every action works on the selection as
   * it was then. Delete needs at least one school and merge at least two.
   */
  private JPopupMenu createContextMenu() {
    final JPopupMenu menu = new JPopupMenu();

    final Set<School> schools = engine.getSelection().getSchools();

    final JMenuItem deleteItem = Icons.DELETE.apply(menu.add("Delete selected schools"));
    deleteItem.setEnabled(!schools.isEmpty());
    deleteItem.addActionListener(e -> engine.getSchoolRegistry().removeSchools(schools));

    final JMenuItem mergeItem = menu.add("Merge selected schools");
    mergeItem.setEnabled(schools.size() > 1);
    mergeItem.addActionListener(e -> engine.getSchoolRegistry().mergeSchools(schools));

    final JMenuItem gotoItem = menu.add("Go to first ping in selected schools");
    gotoItem.setEnabled(!schools.isEmpty());
    // Jumps to the earliest first ping across all selected schools, using the natural ordering of
    // PingIndex.
    gotoItem.addActionListener(e -> schools.stream()
        .map(s -> s.getPeriod().lower)
        .min(Comparator.naturalOrder())
        .ifPresent(engine.getPingTracker()::setPosition));

    menu.addSeparator();
    // The dialog starts with each column ticked if it is currently shown. Every toggle updates the
    // map and at once sets the table's columns to the ticked ones in enum declaration order. From
    // the default TIME, VOLUME, AVG_SV, ticking SURFACE gives TIME, VOLUME, SURFACE, AVG_SV.
    menu.add("Select columns...").addActionListener(e -> {
      final Map<Column, Boolean> selected = Stream.of(Column.values())
          .collect(Collectors.toMap(Function.identity(), c -> false));
      dataTable.getModel().getColumns().forEach(c -> selected.put(c, true));

      final List<BooleanParameter> elements = Stream.of(Column.values())
          .map(c -> {
            // The descriptor name serves as both parts of the parameter name and as the label.
            final BooleanParameter item = new BooleanParameter(
                new ParameterName(c.descriptor.name, c.descriptor.name),
                selected.get(c),
                c.descriptor.name);
            item.getListeners().addListener(value -> {
              selected.put(c, value);
              final var included = Stream.of(Column.values())
                  .filter(selected::get)
                  .toList();
              dataTable.getModel().setColumns(included);
            });
            return item;
          })
          .toList();

      new ParameterDialog(dataTable.getTable(), "Select columns", elements)
          .content(new Form(new JPanel(), new FieldFactory(new FieldStyle()), elements).getComponent())
          .show();
    });

    menu.addSeparator();
    Icons.VISUALIZER.apply(menu.add("Visualizer dialog..."))
        .addActionListener(e -> new SchoolDialog(engine, getComponent()));
    return menu;
  }

  private static JTable createParameterTable(final ParameterTableModel parameterTableModel) {
    final JTable table = new JTable(parameterTableModel);
    // Column 1 holds the values and is right-aligned; the label column keeps the default renderer.
    table.getColumnModel().getColumn(1).setCellRenderer(TableUtils.alignedRenderer(SwingConstants.RIGHT));
    return table;
  }

  @Override
  public JComponent getComponent() {
    return splitPane;
  }

  void refreshSorting() {
    TableUtils.refresh(dataTable.getModel());
  }

  void refreshTable() {
    dataTable.getModel().reload();
  }

  /**
   * The category selector is active only while at least one school is selected, and the table's
   * row selection is re-synced from the shared selection.
   */
  void refreshData() {
    chartSelector.update();
    chartSelector.setActive(!source.getItems().isEmpty());
    table.update();
    TableUtils.refresh(parameterTableModel);
    dataTable.updateSelection();
  }

  void refreshButtons() {
    buttonBar.refreshButtons();
  }

  void refreshAll() {
    refreshData();
    refreshTable();
    refreshSorting();
    refreshButtons();
  }
}
