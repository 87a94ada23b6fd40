/*
 * Static helpers for JTables whose model row i is item i of a caller's list while sorting may
 * reorder the view. Every index taken from the table is a view index and goes through
 * convertRowIndexToModel or convertColumnIndexToModel before it touches the list or model. List
 * indexes go through convertRowIndexToView before they touch the table, so the helpers stay right
 * under any sort order.
 */
package no.torteno.tools.swing.table;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Helpers for tables whose model rows are the items of a list, in list order; the view may sort them.
 */
public final class TableUtils {

    private TableUtils() {
    }

    /** A renderer that aligns its cells as a SwingConstants value (LEFT, CENTER, RIGHT) says. */
    public static TableCellRenderer alignedRenderer(int alignment) {
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(alignment);
        return renderer;
    }

    /** Tells the model's tables that all rows may have changed, so they sort and paint again. */
    public static void refresh(AbstractTableModel model) {
        model.fireTableDataChanged();
    }

    /** The model column at a point of the table, or -1 outside the columns. */
    public static int columnAt(JTable table, Point point) {
        int column = table.columnAtPoint(point);
        // columnAtPoint gives a view column, which differs from the model column once the user
        // drags columns around; -1 passes through unchanged.
        return column < 0 ? -1 : table.convertColumnIndexToModel(column);
    }

    /** The items of the selected rows, in view order; a set, so an unchanged selection equals the one before. */
    public static <T> Set<T> getSelected(JTable table, List<T> rows) {
        Set<T> selected = new LinkedHashSet<>();
        for (int viewRow : table.getSelectedRows()) {
            // A list holding the same item twice yields it only once, in the place of its first
            // selected row.
            selected.add(rows.get(table.convertRowIndexToModel(viewRow)));
        }
        return selected;
    }

    /**
     * Selects the rows of the given items and no others. Selection listeners see the change as adjusting until
     * the end, then one final event.
     *
     * @return true when some row is selected afterwards
     */
    public static <T> boolean select(JTable table, List<T> rows, Collection<? extends T> items) {
        // With adjusting on, the selection model gathers the clearing and each added row, and
        // turning it off sends one last event for the whole change.
        table.getSelectionModel().setValueIsAdjusting(true);
        table.clearSelection();
        for (int i = 0; i < rows.size(); i++) {
            if (items.contains(rows.get(i))) {
                int viewRow = table.convertRowIndexToView(i);
                // convertRowIndexToView gives -1 for a row the sorter filters out; such items stay
                // unselected.
                if (viewRow >= 0) {
                    table.addRowSelectionInterval(viewRow, viewRow);
                }
            }
        }
        table.getSelectionModel().setValueIsAdjusting(false);
        return table.getSelectedRowCount() > 0;
    }

    /** Scrolls the table so that its first selected row shows. */
    public static void scrollToSelection(JTable table) {
        // getSelectedRow is the lowest selected view row, so with rows 3 and 7 selected, row 3 is
        // scrolled to; the cell rectangle includes its spacing.
        int row = table.getSelectedRow();
        if (row >= 0) {
            Rectangle cell = table.getCellRect(row, 0, true);
            table.scrollRectToVisible(cell);
        }
    }
}
