/*
 * Base for modules that keep a scrolling 2D grid of ping samples and show it as a heatmap. For
 * each ping that arrives through processPing, the grid first scrolls by the distance sailed since
 * the previous ping. The ping's records are then cut into batches that run in parallel through the
 * subclass's gridSamples, and listeners are told once all batches are done. The grid and renderer
 * are shared by every batch and by the parameters, whose changes rebuild the grid. start must find
 * an EchoConfiguration before pings are gridded, since row geometry and fan indices come from it.
 */
package no.torteno.promus.depthrange;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import javax.swing.JComponent;

import no.torteno.korona.color.ColorScaleProvider;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.ViewModule;
import no.torteno.korona.computation.SampleDataListener;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

import org.jetbrains.annotations.Nullable;

/**
 *
 * gridder component for creating a 2D xy-grid of samples. Currently used for
 * filling a grid with multibeam samples.
 *
 */
public abstract class GridderBase extends SimplePingModule implements SampleDataListener, ViewModule {

    /**
     * Set only through setDataSource, which also reads step from it.
     */
    protected EchoConfiguration dataSource;
    /**
     * Divisor in toCellIndex, taken from the data source's sector size; it stays zero until
     * setDataSource runs.
     */
    private int step;
    /**
     * Created on the first rebuildGrid and reconfigured in place afterwards, so listeners and
     * editors keep the same instance.
     */
    protected SampleGrid grid = null;
    protected final HeatmapRenderer renderer = new HeatmapRenderer();

    /**
     * No grid is built here; subclasses call rebuildGrid once their own fields are initialised.
     */
    GridderBase() {
    }

    /**
     * Grid extent in metres; with the resolutions below, 500 m over 200 cells gives a 2.5 m cell
     * width.
     */
    public final FloatValueParameter xDimension = new XDimensionParam(this, new ParameterName("XDimension"),
            500.0f, Unit.METRES, "X-dimension of grid");

    public final FloatValueParameter yDimension = new YDimensionParam(this, new ParameterName("YDimension"),
            300.0f, Unit.METRES, "Y-dimension of grid");

    public final IntParameter xResolution = new XResolutionParam(this, new ParameterName("XResolution"),
            200, Unit.COUNT, "The resolution in x-direction", Validators.atLeast(0));

    public final IntParameter yResolution = new YResolutionParam(this, new ParameterName("YResolution"),
            200, Unit.COUNT, "The resolution in y-direction", Validators.atLeast(0));
    /**
     * Sets how a cell merges a new value with an existing one; a change is pushed to the live grid
     * without a rebuild.
     */
    public final ChoiceParameter<GriddingType> griddingType = new GriddingTypeParam(this, new ParameterName("GriddingType"),
            GriddingType.AVERAGE, "What logic to use if multiple samples are gridded to the same cell",
            GriddingType.values());
    /**
     * Previous ping, used to measure how far to scroll; cleared on reset so the next ping is not
     * shifted.
     */
    private Ping lastFrame;

    /**
     * utility method for downsampling an array of floats by averaging each
     * group of {@code stride} values
     */
    protected static float[] downsample(final float[] floats, final int stride) {
        // The result length rounds up, so a final partial group is averaged over its own size:
        // five values with stride 2 give three results, the last being the fifth value alone; an
        // empty array gives an empty result.
        final float[] result = new float[(int) Math.ceil(((double) floats.length) / stride)];
        for (int i = 0; i < result.length; i++) {
            final int start = i * stride;
            final int end = Math.min(start + stride, floats.length);
            final int size = end - start;
            for (int k = start; k < end; k++) {
                result[i] += floats[k];
            }
            result[i] /= size;
        }
        return result;
    }

    /**
     * Implementations must return true if the sample start offset should be
     * from the right hand side of the screen.
     */
    protected boolean isReversed() {
        return false;
    }

    /**
     * if footprint is used, otherwise a ray will be drawn.
     */
    protected boolean usesFootprint() {
        return false;
    }

    /**
     * Change this to return true if the implementation uses a single beam
     * swath, which needs transposed rendering on screen.
     */
    protected boolean usesSingleFan() {
        return false;
    }

    protected void setDataSource(final EchoConfiguration source) {
        this.dataSource = source;
        this.step = dataSource.getSectorSize();
    }

    @Override
    public void onSampleData(@Nullable ColorScaleProvider sampleData) {
        // A null provider leaves the current colour scale in place.
        if (sampleData != null) {
            renderer.setDataSource(sampleData.getColorScale());
        }
    }

    /**
     * Maps a one-based row index to a one-based fan index: with step 8, indices 1 to 8 give 1 and
     * index 9 gives 2; step must be non-zero.
     */
    protected int toCellIndex(final int index) {
        return (index - 1) / this.step + 1;
    }

    @Override
    protected void reset() {
        super.reset();
        lastFrame = null;
        // Reallocating the cells discards all gridded values, so the grid must already exist; the
        // renderer is then refreshed to show the empty grid.
        grid.reset();
        renderer.refresh();
    }

    protected void rebuildGrid() {
        if (grid == null) {
            // Origin y is three quarters of the Y extent: with 300 m over 200 rows of 1.5 m,
            // rowIndex maps y = 0 to row (225 + 0) / 1.5 = 150 and y = -225 to row 0.
            grid = new SampleGrid(xDimension.getValue(), yDimension.getValue(), xResolution.getInt(), yResolution.getInt(),
                    new Point2D.Float(0f, 3f * yDimension.getValue() / 4));
        } else {
            grid.reconfigure(xDimension.getValue(), yDimension.getValue(), xResolution.getInt(), yResolution.getInt(),
                    new Point2D.Float(0f, 3f * yDimension.getValue() / 4));
        }
        // Mode and renderer flags are reapplied on every rebuild so they match the current
        // parameters and subclass hooks.
        grid.setMode(griddingType.getValue());
        renderer.setLogScale(isReversed());
        renderer.setInverted(usesFootprint());
        renderer.setTransposed(usesSingleFan());
        grid.addListener(renderer);
    }

    protected abstract void gridSamples(final List<ChannelData> list, final List<CountedRecord> cellSamples);

    /**
     * The grid's view with the controls of the implementation.
     */
    public abstract JComponent createPanel();

    @Override
    public JComponent getComponent() {
        // Each call builds a fresh panel through the subclass.
        return createPanel();
    }

    @Override
    public void refreshView() {
        // Pushes the current grid to listeners without regridding anything.
        grid.notifyListeners();
    }

    @Override
    protected void processPing(Ping ping) {
        gridFrame(ping);
    }

    @Override
    protected void start() {
        // If the setup has no echo configuration, no data source is set and the grid has no row
        // geometry to work with.
        final EchoConfiguration source = getDataContext().getSetup().getComponent(EchoConfiguration.class);

        if (source != null) {
            setDataSource(source);
        }
    }

    /**
     * Shifts the grid by the distance moved since the previous frame, then grids
     * the frame's samples in parallel batches.
     */
    protected void gridFrame(final Ping frame) {
        // No shift for the first ping after start or reset.
        if (lastFrame != null) {
            // Sailed distance is in nautical miles; the grid is in metres.
            final float diff = (float) ((frame.getDistance() - lastFrame.getDistance()) * 1852);
            // Scrolls by whole rows only: 0.001 nmi is 1.852 m, which with 1.5 m rows moves one
            // row, and the remainder is not carried over; a negative distance moves nothing.
            grid.shift(diff);
        }
        lastFrame = frame;
        final List<ChannelData> samples = frame.getRecords();
        final List<CountedRecord> cellSamples = frame.getItems(CountedRecord.class);

        final List<GridSubTask> tasks = new ArrayList<GridSubTask>();
        final int GRID_BATCH_SIZE = 10;
        // Channel records are cut into runs of ten; for example, 25 records give [0,10), [10,20)
        // and [20,25).
        for (int start = 0; start < samples.size(); start = start + GRID_BATCH_SIZE) {
            final int end = Math.min(samples.size(), start + GRID_BATCH_SIZE);
            final List<CountedRecord> subList = new ArrayList();
            // Each counted record joins the run that contains its index, so an index of 12 goes
            // with the second run; an index at or beyond the record count falls in no run and is
            // not gridded.
            for (final CountedRecord rec : cellSamples) {
                if (rec.getValue() < end && rec.getValue() >= start) {
                    subList.add(rec);
                }
            }
            // subList is a view of the ping's record list, not a copy.
            tasks.add(new GridSubTask(this, samples.subList(start, end), subList));
        }
        // invoke blocks until every batch has finished, so the notification below sees the whole
        // frame.
        ForkJoinPool.commonPool().invoke(new GridTaskBatch(this, tasks));
        grid.notifyListeners();
    }
}
