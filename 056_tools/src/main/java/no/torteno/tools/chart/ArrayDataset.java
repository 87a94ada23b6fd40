package no.torteno.tools.chart;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * One series of values at evenly spaced x: value i lies at start + i * step.
 */
public class ArrayDataset extends AbstractXYDataset {
    private final String name;
    private final float[] values;
    private final float start;
    private final float step;

    public ArrayDataset(String name, float[] values, float start, float step) {
        this.name = name;
        this.values = values;
        this.start = start;
        this.step = step;
    }

    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public Comparable<?> getSeriesKey(int series) {
        return name;
    }

    @Override
    public int getItemCount(int series) {
        return values.length;
    }

    @Override
    public Number getX(int series, int item) {
        return start + item * step;
    }

    @Override
    public Number getY(int series, int item) {
        return values[item];
    }
}
