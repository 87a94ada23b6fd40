/*
 * Keeps a list of rows that mirrors the schools in a registry, ordered by each school's NT date,
 * and shows them as a three-column table. refresh reconciles the list with the registry. It
 * removes rows whose school is gone and adds rows for new schools, firing one delete or insert
 * event per row. Cells are read live from each row, so changes to existing schools need a separate
 * rows-updated event.
 */
package no.torteno.prombe.lsss.schoolview;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.tools.Formatting;

class PingTableModel extends AbstractTableModel {
    static final int DATE_COLUMN = 0;
    static final int VOLUME_COLUMN = 1;
    static final int AVG_SV_COLUMN = 2;
    private static final String[] COLUMN_NAMES = new String[]{"Date and time", "Volume", "<html>Average S<sub>v</sub> [dB]"};
    static final DateTimeFormatter DATE_TIME_FORMAT = Formatting.dateTimeFormatter("yyyy.MM.dd HH:mm:ss");
    private final SchoolRegistry pingSource;
    private final List<PingRow> rows = new ArrayList<PingRow>();

    PingTableModel(SchoolRegistry pingSource) {
        this.pingSource = pingSource;
        this.refresh();
    }

    /**
     * Removal runs before insertion, so rowOf checks new schools only against surviving rows; rows
     * and schools are matched by equals.
     */
    void refresh() {
        ArrayList<PingRow> remove = new ArrayList<PingRow>();
        for (PingRow ping : this.rows) {
            if (this.pingSource.getSchools().contains(ping.ping)) continue;
            remove.add(ping);
        }
        this.removeRows(remove);
        ArrayList<PingRow> insert = new ArrayList<PingRow>();
        for (School ping : this.pingSource.getSchools()) {
            if (this.rowOf(ping) >= 0) continue;
            insert.add(new PingRow(ping));
        }
        this.insertRows(insert);
    }

    private void insertRows(List<PingRow> inserts) {
        for (PingRow insert : inserts) {
            this.rows.add(insert);
            // Sorting after each add lets indexOf give the row's final position for the insert
            // event.
            this.rows.sort(Comparator.comparingLong(entry -> entry.ping.getNtDate()));
            int row = this.rows.indexOf(insert);
            this.fireTableRowsInserted(row, row);
        }
    }

    private void removeRows(List<PingRow> removes) {
        for (PingRow remove : removes) {
            // Each removal shifts later rows up, so every index is looked up just before its
            // removal.
            int row = this.rows.indexOf(remove);
            this.rows.remove(row);
            this.fireTableRowsDeleted(row, row);
        }
    }

    @Override
    public int getRowCount() {
        return this.rows.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0: {
                return String.class;
            }
            case 1: {
                // Declaring Float lets the row sorter compare these columns as numbers.
                return Float.class;
            }
            case 2: {
                return Float.class;
            }
        }
        throw new IllegalArgumentException(Integer.toString(column));
    }

    /**
     * Linear scan by equals that returns -1 when the school has no row.
     */
    int rowOf(School ping) {
        int index = 0;
        for (PingRow row : this.rows) {
            if (row.ping.equals(ping)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    School pingAt(int row) {
        return this.rows.get(row).ping;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.rows.get(rowIndex).cellValue(columnIndex);
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
