/*
 * Holds an immutable row and column pair. getSector and getBeam return the row, and getRing and
 * getSample return the column, so the same cell can be read in grid terms or sonar terms.
 */
package no.torteno.profos.model;

/**
 * One cell of a sample grid: a row and a column. In a polar grid the row is the sector (beam) and
 * the column the ring (sample).
 */
public class Cell
{
    private final int row;
    private final int column;

    public Cell(final int row, final int column)
    {
        this.row = row;
        this.column = column;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    public int getSector()
    {
        return row;
    }

    public int getRing()
    {
        return column;
    }

    public int getBeam()
    {
        return row;
    }

    public int getSample()
    {
        return column;
    }
}
