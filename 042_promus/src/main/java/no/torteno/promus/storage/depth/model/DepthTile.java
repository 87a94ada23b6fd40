/*
 * A read-only grid size; rows times columns gives the cell count.
 */
package no.torteno.promus.storage.depth.model;

/**
 * The grid of a ping's cells: rows by columns.
 */
public interface DepthTile {

    int getRowCount();

    int getColumnCount();
}
