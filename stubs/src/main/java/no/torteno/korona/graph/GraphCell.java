// Stand-in for the processing engine's graph cell: one cell (row, column) of an interpretation graph.
package no.torteno.korona.graph;

public record GraphCell(int row, int column) {
}
