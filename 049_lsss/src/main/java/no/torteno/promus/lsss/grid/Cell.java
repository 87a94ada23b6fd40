package no.torteno.promus.lsss.grid;

/**
 * The horizontal position of a column in a grid: its column and row index.
 */
public record Cell(int column, int row) {
}
