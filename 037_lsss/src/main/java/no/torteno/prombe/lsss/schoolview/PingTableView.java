/*
 * Wraps the school table in a JTable and keeps its row selection and a SchoolSet in step in both
 * directions. Selection changes made by the user become remove and add calls on the set.
 * syncSelection writes the set's contents back into the table selection. The auto-created row
 * sorter makes view and model rows differ, so every lookup converts between them.
 */
package no.torteno.prombe.lsss.schoolview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolSet;

class PingTableView {
    private final JTable table;
    private final SchoolSet source;
    private final PingTableModel model;

    PingTableView(PingTableModel model, SchoolSet source) {
        this.source = source;
        this.model = model;
        this.table = new JTable(model);
        FloatCellRenderer decimalCellRenderer = new FloatCellRenderer();
        this.table.getColumnModel().getColumn(1).setCellRenderer(decimalCellRenderer);
        this.table.getColumnModel().getColumn(2).setCellRenderer(decimalCellRenderer);
        this.table.setAutoCreateRowSorter(true);
        // The table starts sorted by the date column, ascending.
        this.table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
        // Passes on every school whose selection in the table differs from the school set
        this.table.getSelectionModel().addListSelectionListener(event -> {
            // Skips intermediate events, including those raised inside syncSelection. When
            // syncSelection ends, the final event finds table and set equal, so both lists stay
            // empty and nothing is written back.
            if (event.getValueIsAdjusting()) {
                return;
            }
            ArrayList<School> clearSet = new ArrayList<School>();
            ArrayList<School> addSet = new ArrayList<School>();
            int[] selectedRows = this.table.getSelectedRows();
            for (School ping : this.source.getSchools()) {
                // The negated noneMatch skips schools whose view row is selected; every other
                // school in the set is cleared.
                if (!IntStream.of(selectedRows).noneMatch(row -> row == this.table.getRowSorter().convertRowIndexToView(this.model.rowOf(ping)))) continue;
                clearSet.add(ping);
            }
            for (int selectedRow : selectedRows) {
                School ping = this.model.pingAt(this.table.getRowSorter().convertRowIndexToModel(selectedRow));
                if (this.source.getSchools().contains(ping)) continue;
                addSet.add(ping);
            }
            // Removals go before additions, and each call is made only when its list is non-empty.
            if (!clearSet.isEmpty()) {
                this.source.removeSchools(clearSet);
            }
            if (!addSet.isEmpty()) {
                this.source.addSchools(addSet);
            }
        });
    }

    void syncSelection() {
        // Keeps the listener from acting on the clear-and-add steps below.
        this.table.getSelectionModel().setValueIsAdjusting(true);
        int[] selectedRows = this.table.getSelectedRows();
        ArrayList<Integer> indices = new ArrayList<Integer>();
        // A count mismatch forces a rewrite even when every set member is already selected, e.g.
        // one extra row selected.
        boolean updateSelection = selectedRows.length != this.source.getSchools().size();
        for (School ping : this.source.getSchools()) {
            int modelRow = this.model.rowOf(ping);
            int viewRow = this.table.getRowSorter().convertRowIndexToView(modelRow);
            if (IntStream.of(selectedRows).noneMatch(row -> row == viewRow)) {
                updateSelection = true;
            }
            indices.add(viewRow);
        }
        if (updateSelection) {
            // Sorted so the last entry is the lowest view row, which is then scrolled into view.
            indices.sort(Integer::compareTo);
            this.table.getSelectionModel().clearSelection();
            for (int row : indices) {
                this.table.getSelectionModel().addSelectionInterval(row, row);
            }
            if (!indices.isEmpty()) {
                this.table.scrollRectToVisible(this.table.getCellRect(indices.get(indices.size() - 1), 0, true));
            }
        }
        this.table.getSelectionModel().setValueIsAdjusting(false);
    }

    PingTableModel getModel() {
        return this.model;
    }

    JTable getTable() {
        return this.table;
    }
}
