/*
 * A table over a RowsModel whose header is a ColumnHeader; JTable builds the header through
 * createDefaultTableHeader, and columnModel is already set at that point.
 */
package no.torteno.prombe.lsss.details;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * The school table: its header shows each column's description as a tooltip.
 */
final class SchoolTable extends JTable {

  SchoolTable(final RowsModel model) {
    super(model);
  }

  @Override
  protected JTableHeader createDefaultTableHeader() {
    return new ColumnHeader(this, columnModel);
  }
}
