package no.torteno.profos.model;

import no.torteno.beam.preprocess.PreprocessorRun;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Sample grid of one ping, together with the frame data created for it.
 */
public class SonarImage
{
    public static final float negativeInfinity = Float.NEGATIVE_INFINITY;

    private final float metersPerPixel;
    private final FloatGrid grid;
    private final float widthMeters;
    private final AtomicReference<PreprocessorRun> frames = new AtomicReference<>();

    public SonarImage(final float[][] values, final float metersPerPixel)
    {
        this.metersPerPixel = metersPerPixel;
        this.grid = new FloatGrid(values);
        // The width is computed once. getColumns reads row 0, so values needs at least one row.
        // For example, 200 columns at 0.5 m per pixel gives 100 m.
        widthMeters = toMeters(getColumns());
    }

    public PreprocessorRun getFrame()
    {
        return frames.get();
    }

    void setFrame(final PreprocessorRun frame)
    {
        frames.set(frame);
    }

    public int getColumns()
    {
        return grid.getColumns();
    }

    public int getRows()
    {
        return grid.getRows();
    }

    public float getMetersPerPixel()
    {
        return metersPerPixel;
    }

    public float toMeters(final int pixelDistance)
    {
        return pixelDistance * getMetersPerPixel();
    }

    public float toPixels(final float meters)
    {
        // With metersPerPixel 0, as in the placeholder image of a failed load, float division
        // gives infinity or NaN instead of throwing.
        return meters / getMetersPerPixel();
    }

    public float getWidthMeters()
    {
        return widthMeters;
    }

    @Override
    public String toString()
    {
        return getRows() + "x" + getColumns();
    }

    public FloatGrid getFrameGrid()
    {
        // getFrame is null until setFrame runs. The Ping constructor sets it.
        return getFrame().getGrid();
    }

    public FloatGrid getGrid()
    {
        return grid;
    }
}
