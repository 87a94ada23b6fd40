package no.torteno.promus.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A connected group of echo entries together with the rows and columns it
 * covers. A new block spans one row and one column.
 */
class EchoBlock {

    /**
     * Starts empty, and the caller adds the first entry. setMembers keeps the given list itself.
     */
    private List<BlockEntry> members = new ArrayList<>();
    private int minColumn;
    private int maxColumn;
    private int minRow;
    private int maxRow;

    EchoBlock(int column, int row) {
        this.minColumn = column;
        this.maxColumn = column;
        this.minRow = row;
        this.maxRow = row;
    }

    public List<BlockEntry> getMembers() {
        return members;
    }

    public void setMembers(List<BlockEntry> members) {
        this.members = members;
    }

    public void includeRow(int row) {
        this.minRow = Math.min(minRow, row);
        this.maxRow = Math.max(maxRow, row);
    }

    public void includeColumn(int column) {
        this.minColumn = Math.min(minColumn, column);
        this.maxColumn = Math.max(maxColumn, column);
    }

    /**
     * Bounds are inclusive: a new block counts 1, and rows 3 to 7 count 5.
     */
    public int rowCount() {
        return maxRow - minRow + 1;
    }

    public int columnCount() {
        return maxColumn - minColumn + 1;
    }
}
