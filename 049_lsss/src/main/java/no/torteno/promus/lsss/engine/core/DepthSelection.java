package no.torteno.promus.lsss.engine.core;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.storage.depth.model.DepthTile;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.progress.ProgressListener;

/**
 * Handles the selected entry in the active tile.
 */
public final class DepthSelection {
    /**
     * The selected row.
     */
    private int rowIndex;
    /**
     * The selected column.
     */
    private int colIndex;
    /**
     * Watcher for changes to this selection.
     */
    private final ChangeSignal changed = new ChangeSignal();

    /**
     * Create a selection that stays within the tile selected by the cursor.
     *
     * @param source Cursor providing the selected tile
     */
    public DepthSelection(final DepthCursor source) {
        // Each new tile clamps both indices into its bounds. An empty Optional leaves the indices
        // unchanged.
        source.getSelected()
                .addListener((ProgressListener<Optional<Ping>>) selected -> selected.ifPresent(entry -> {
                    final DepthTile tile =
                            (DepthTile) entry.getAttributes().get(
                                    DepthTile.class);
                    // Items without a DepthTile attribute keep the current selection.
                    if (tile == null) {
                        return;
                    }
                    // Indices are only lowered, never raised or reset: row 7 in a 5-row tile
                    // becomes 4, and a tile with no rows gives -1.
                    setRowIndex(
                            Math.min(rowIndex,
                                     tile.getRowCount() - 1));
                    setColIndex(Math.min(colIndex,
                                         tile.getColumnCount() - 1));
                }));
    }

    /**
     * Retrieve the selected row.
     *
     * @return The selected row
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /**
     * Set the selected row.
     *
     * @param rowIndex Selected row
     */
    public void setRowIndex(final int rowIndex) {
        // Setting the same value fires nothing. A clamp that moves both indices fires twice, once
        // per setter.
        if (this.rowIndex == rowIndex) {
            return;
        }
        this.rowIndex = rowIndex;
        changed.fire();
    }

    /**
     * Retrieve the selected column.
     *
     * @return The selected column
     */
    public int getColIndex() {
        return colIndex;
    }

    /**
     * Set the selected column.
     *
     * @param colIndex Selected column
     */
    public void setColIndex(final int colIndex) {
        if (this.colIndex == colIndex) {
            return;
        }
        this.colIndex = colIndex;
        changed.fire();
    }

    /**
     * Watch for changes to this selection.
     * <p>
     * The watchers will be notified when either the row index or the column
     * index changes.
     *
     * @return Watcher for changes to this selection
     */
    public ChangeSignal getChanged() {
        return changed;
    }
}
