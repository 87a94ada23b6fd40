// Stand-in for the processing engine's ascope data: a block of complex samples of one of the split-beam parts.
package no.torteno.korona.data.datagram;

/**
 * Rows are beams, columns samples; values interleaved real and imaginary, row by row.
 */
public class AscopeData {
    public String type = "";
    public int firstRow;
    public int rowCount;
    public int firstColumn;
    public int columnCount;
    public float[] values = new float[0];
}
