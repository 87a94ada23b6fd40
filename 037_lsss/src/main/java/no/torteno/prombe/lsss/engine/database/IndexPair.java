/*
 * Immutable (row, column) key, ordered by row and then by column. Its equals and hashCode agree,
 * so it can serve as a hash map key, such as in the statistics map of ProcessingContext.
 */
package no.torteno.prombe.lsss.engine.database;

/**
 * Immutable Comparable wrapping a (row, column) pair of indices.
 */
class IndexPair implements Comparable {

    final int row;
    final int column;

    IndexPair(int row, int column) {
        this.row = row;
        this.column = column;
    }

    @Override
    public String toString() {
        return "(" + row + ", " + column + ")";
    }

    public int compareKeys(IndexPair other) {
        int rowCompare = Integer.compare(row, other.row);
        if (rowCompare != 0) {
            return rowCompare;
        } else {
            return Integer.compare(column, other.column);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IndexPair other = (IndexPair) obj;
        return row == other.row && column == other.column;
    }

    @Override
    public int hashCode() {
        // The pairs (0, 31) and (1, 0) both hash to 31, but equals still tells them apart.
        return 31 * this.row + this.column;
    }

    @Override
    public int compareTo(Object o) {
        // Because Comparable is used raw, this cast throws ClassCastException when given anything
        // but an IndexPair.
        return compareKeys((IndexPair) o);
    }

}
