/*
 * Shows the source's items in a sortable table whose columns are a chosen subset of value
 * descriptors. The constructor restores that subset from the preferences, installs a listener that
 * writes the user's selection back to the source, builds the sorter and loads the rows. The inner
 * model reads the live shown and items lists, so setVisibleColumns and refresh only change those
 * lists and fire events. Each cell carries a number for sorting and a text for display.
 */
package no.torteno.tools.tables;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import no.torteno.tools.swing.SwingSupport;
import no.torteno.tools.values.ValueDescriptor;

/**
 * A table of items, one column per value shown, sorted by the values' numbers; its selection is the source's. The
 * columns shown are kept in the preferences.
 */
public class ItemTableDialog<T> {
    /**
     * Preferences key; its value is the shown column names joined by newlines.
     */
    private static final String VISIBLE = "visibleColumns";
    private final List<? extends ValueDescriptor<T>> columns;
    private final ItemSource<T> source;
    private final Preferences prefs;
    /**
     * The model's column i is shown.get(i); order follows the constructor's columns list or the
     * order given to setVisibleColumns.
     */
    private final List<ValueDescriptor<T>> shown = new ArrayList<>();
    /**
     * The model's rows, in the source's order; a model row index indexes this list directly.
     */
    private final List<T> items = new ArrayList<>();
    private final Model model = new Model();
    private final JTable table = new JTable(model);
    private final JScrollPane component = new JScrollPane(table);
    /**
     * True while refresh copies the source's selection into the table, so the selection listener
     * does not echo that selection back to the source.
     */
    private boolean updating;

    public ItemTableDialog(List<? extends ValueDescriptor<T>> columns, ItemSource<T> source, Preferences prefs) {
        this.columns = columns;
        this.source = source;
        this.prefs = prefs;
        // With nothing stored, every column is shown; stored names that match no column are
        // ignored, and the column order stays that of the columns list.
        String stored = prefs.get(VISIBLE, null);
        for (ValueDescriptor<T> column : columns) {
            if (stored == null || List.of(stored.split("\n")).contains(column.name)) {
                shown.add(column);
            }
        }
        table.getSelectionModel().addListSelectionListener(e -> {
            // Adjusting events are skipped so the source gets only the final selection; view rows
            // are converted to model rows before indexing items.
            if (!updating && !e.getValueIsAdjusting()) {
                Set<T> selected = new LinkedHashSet<>();
                for (int row : table.getSelectedRows()) {
                    selected.add(items.get(table.convertRowIndexToModel(row)));
                }
                source.setSelectedSchools(selected);
            }
        });
        // The sorter is installed before refresh, so the view-row conversions in refresh already
        // go through it.
        sort();
        refresh();
    }

    public JComponent getComponent() {
        return component;
    }

    /** Shows only the given columns, and keeps that choice. */
    @SafeVarargs
    public final void setVisibleColumns(ValueDescriptor<T>... visible) {
        shown.clear();
        shown.addAll(List.of(visible));
        // Saved in the order given, but the constructor restores columns in the columns list's
        // order.
        prefs.put(VISIBLE, String.join("\n", shown.stream().map(c -> c.name).toList()));
        // The structure change makes the table rebuild its columns; a new sorter follows because
        // comparators are set per column index and the column count may have changed.
        model.fireTableStructureChanged();
        sort();
        refresh();
    }

    /** Reads the items and the selection from the source again. */
    public void refresh() {
        updating = true;
        try {
            items.clear();
            items.addAll(source.getAvailableSchools());
            // A data-changed event resets the table's selection, so the loop below selects the
            // source's items again.
            model.fireTableDataChanged();
            // Copied into a HashSet so the per-row lookups are fast.
            Set<T> selected = new HashSet<>(source.getSelectedSchools());
            for (int i = 0; i < items.size(); i++) {
                if (selected.contains(items.get(i))) {
                    int row = table.convertRowIndexToView(i);
                    table.addRowSelectionInterval(row, row);
                }
            }
        } finally {
            updating = false;
        }
    }

    public void show(Component parent, String title) {
        JDialog dialog = new JDialog(SwingSupport.getWindow(parent), title);
        // Each call makes a new dialog holding the same scroll pane, which a component can have in
        // only one parent at a time.
        dialog.setContentPane(component);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private void sort() {
        // Every shown column compares its cells by number, so cells showing "9" and "10" sort as
        // numbers, not as text.
        TableRowSorter<Model> sorter = new TableRowSorter<>(model);
        for (int i = 0; i < shown.size(); i++) {
            sorter.setComparator(i, (a, b) -> Double.compare(((Cell) a).number(), ((Cell) b).number()));
        }
        table.setRowSorter(sorter);
    }

    /** A cell shows its text and sorts by its number. */
    private record Cell(double number, String text) {
        @Override
        public String toString() {
            return text;
        }
    }

    private final class Model extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            return shown.size();
        }

        @Override
        public String getColumnName(int column) {
            return shown.get(column).getDescription();
        }

        @Override
        public Object getValueAt(int row, int column) {
            ValueDescriptor<T> value = shown.get(column);
            T item = items.get(row);
            // A new cell is computed from the descriptor on every call, so values reflect the
            // item's current state each time the table paints or sorts.
            return new Cell(value.toDouble.applyAsDouble(item), value.toText.apply(item));
        }
    }
}
