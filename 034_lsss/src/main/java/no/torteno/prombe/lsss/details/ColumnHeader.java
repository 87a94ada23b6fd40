/*
 * Table header whose tooltip is the description of the column descriptor under the mouse, with no
 * tooltip when TableUtils finds no column at that point.
 */
package no.torteno.prombe.lsss.details;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import no.torteno.tools.swing.table.TableUtils;

import org.jetbrains.annotations.Nullable;

class ColumnHeader extends JTableHeader {
  final SchoolTable model;

  ColumnHeader(final SchoolTable model, final TableColumnModel cm) {
    super(cm);
    this.model = model;
  }

  @Override
  public @Nullable String getToolTipText(final MouseEvent e) {
    final int column = TableUtils.columnAt(table, e.getPoint());
    return column >= 0 ? ((RowsModel) model.getModel()).getColumns().get(column).descriptor.getDescription()
        : null;
  }
}
