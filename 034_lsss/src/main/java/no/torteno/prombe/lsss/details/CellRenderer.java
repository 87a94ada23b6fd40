/*
 * Draws each school-table cell as right-aligned text taken from its column descriptor instead of
 * the raw Double value.
 */
package no.torteno.prombe.lsss.details;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import no.torteno.prombe.lsss.engine.schools.School;

final class CellRenderer extends DefaultTableCellRenderer {
  CellRenderer() {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table,
      final Object value, final boolean isSelected, final boolean hasFocus, final int row,
      final int column) {
    final RowsModel model = (RowsModel) table.getModel();
    // View indices are converted to model indices because rows are sorted, and a raw view index
    // would pick another school's row.
    final int columnModel = table.convertColumnIndexToModel(column);
    final Column type = model.getColumns().get(columnModel);
    // Overwrite value with custom rendering by column description:
    final int rowData = table.convertRowIndexToModel(row);
    final School school = model.getRows().get(rowData);
    // Sorting still compares the Double from the model; only the displayed text comes from toText.
    final String text = type.descriptor.toText.apply(school);
    return super.getTableCellRendererComponent(table, text, isSelected,
        hasFocus, row, column);
  }
}
