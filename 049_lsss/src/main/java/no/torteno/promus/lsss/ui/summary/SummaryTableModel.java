/*
 * Table model with two columns, label and value, that shows a list of SummaryRow objects. It
 * starts with an empty list; the caller replaces the list with setRows and must then fire a change
 * event.
 */
package no.torteno.promus.lsss.ui.summary;

import java.util.List;

import javax.swing.table.AbstractTableModel;

final class SummaryTableModel extends AbstractTableModel
{
    private final String[] columnNames;
    private List<SummaryRow> rows;

    SummaryTableModel()
    {
        columnNames = new String[]{"School", "Value"};
        rows = List.of();
    }

    /**
     * Only stores the list and sends no event, so callers must fire fireTableDataChanged
     * afterwards.
     */
    final void setRows(final List<SummaryRow> rows)
    {
        this.rows = rows;
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        switch (column) {
            case 0:
                return rows.get(row).label();
            case 1:
                return rows.get(row).value();
            default:
                // Only columns 0 and 1 exist; any other index throws.
                throw new IllegalArgumentException(Integer.toString(column));
        }
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }
}
