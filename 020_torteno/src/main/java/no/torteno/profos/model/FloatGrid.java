package no.torteno.profos.model;

/**
 * Two-dimensional grid of float values.
 */
public class FloatGrid
{
    /** [row][column] */
    private final float[][] values;

    public FloatGrid(final int rows, final int columns)
    {
        values = new float[rows][columns];
    }

    public FloatGrid(final float[][] values)
    {
        // The array is kept as given. Changes made through getValues or getRow show in the grid.
        this.values = values;
    }

    public int getRows()
    {
        return values.length;
    }

    public int getColumns()
    {
        // Reads row 0, so a grid with zero rows throws. All rows are assumed to have equal length.
        return values[0].length;
    }

    public float getValue(final int row, final int col)
    {
        return values[row][col];
    }

    public float getValueAt(final Cell cell)
    {
        return values[cell.getRow()][cell.getColumn()];
    }

    public float[] getRow(final int iRow)
    {
        return values[iRow];
    }

    public float[][] getValues()
    {
        return values;
    }
}
