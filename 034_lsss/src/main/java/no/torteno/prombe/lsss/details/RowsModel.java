/*
 * Table model holding a snapshot of the registry's schools as rows and a chosen list of Column
 * values as columns. Each cell is the column descriptor's double, which the sorter compares.
 */
package no.torteno.prombe.lsss.details;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;

final class RowsModel extends AbstractTableModel {
  private final SchoolCollection source;
  private List<Column> columns = List.of(
      Column.TIME, Column.VOLUME, Column.AVG_SV);
  private List<School> rows = List.of();

  RowsModel(final SchoolCollection source) {
    this.source = source;
    // Loading in the constructor fills the table before any registry signal fires.
    reload();
  }

  void setColumns(final List<Column> columns) {
    this.columns = columns;
    // A structure change makes the JTable rebuild its columns from this list.
    fireTableStructureChanged();
  }

  List<Column> getColumns() {
    return columns;
  }

  void reload() {
    // List.copyOf takes an immutable snapshot, so row indices stay fixed until the next reload
    // even if the registry changes. It throws on a null school.
    rows = List.copyOf(source.getSchools());
    fireTableDataChanged();
  }

  List<School> getRows() {
    return rows;
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  public int getColumnCount() {
    return columns.size();
  }

  @Override
  public String getColumnName(final int i) {
    return columns.get(i).shortName;
  }

  @Override
  public Class<?> getColumnClass(final int i) {
    // Every column reports Double, so the table uses the CellRenderer registered for Double.
    return Double.class;
  }

  @Override
  public Object getValueAt(final int row, final int column) {
    final School school = rows.get(row);
    return columns.get(column).descriptor.toDouble.applyAsDouble(school);
  }
}
