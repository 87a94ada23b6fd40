/*
 * Wraps the school table and keeps its row selection in step with the shared SchoolSelection both
 * ways: user selections are pushed into it, and updateSelection pulls it back into the table.
 */
package no.torteno.prombe.lsss.details;

import java.util.List;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import no.torteno.prombe.lsss.engine.schools.SchoolSelection;
import no.torteno.tools.swing.table.TableUtils;

final class DataTable {
  private final SchoolSelection source;
  private final JTable table;
  private final RowsModel model;

  DataTable(final RowsModel model,
      final SchoolSelection source) {
    this.source = source;
    this.model = model;
    table = new SchoolTable(model);
    table.setDefaultRenderer(Double.class, new CellRenderer());
    table.setAutoCreateRowSorter(true);
    // Rows start sorted ascending by model column 0, which is TIME with the default columns.
    table.getRowSorter().setSortKeys(
        List.of(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
    table.getSelectionModel().addListSelectionListener(e -> {
      // Intermediate events during a drag are skipped, so the shared selection is set once the
      // drag ends.
      if (e.getValueIsAdjusting()) {
        return;
      }

      source.setSchools(TableUtils.getSelected(table, model.getRows()));
    });
  }

  void updateSelection() {
    if (TableUtils.select(table, model.getRows(), source.getSchools())) {
      TableUtils.scrollToSelection(table);
    }
  }

  RowsModel getModel() {
    return model;
  }

  JTable getTable() {
    return table;
  }
}
