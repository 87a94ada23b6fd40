/*
 * Holds the shared setup for grid views: size, resolution and aggregation parameters feed one
 * BeamGrid, and an ImagePanel is registered as its consumer to render it. Any change to a size or
 * resolution parameter calls updateGrid, which resizes the grid, reapplies the aggregation and
 * pushes the subclass's scale, smoothing and transpose choices to the panel. Subclasses override
 * those three hooks and use the grid and panel fields directly.
 */
package no.torteno.promus.beam.grid;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.computation.view.ViewComputation;
import no.torteno.korona.display.DisplayContext;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Limits;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.Unit;

public abstract class GridderBase extends ViewComputation {

    public final FloatParameter xDimension = new FloatParameter(
            new ParameterName("XDimension", "X-dimension"), 500f, Unit.LENGTH, "X-dimension of grid");
    public final FloatParameter yDimension = new FloatParameter(
            new ParameterName("YDimension", "Y-dimension"), 300f, Unit.LENGTH, "Y-dimension of grid");

    public final IntParameter xResolution = new IntParameter(new ParameterName("XResolution", "X-resolution"),
            200, Unit.COUNT, Limits.lowerBound(0), "The resolution in x-direction");
    public final IntParameter yResolution = new IntParameter(new ParameterName("YResolution", "Y-resolution"),
            200, Unit.COUNT, Limits.lowerBound(0), "The resolution in y-direction");
    public final ChoiceParameter<AggregationMode> griddingType = new ChoiceParameter<>(new ParameterName("GriddingType", "Gridding type"),
            AggregationMode.AVERAGE, AggregationMode.values(),
            "What logic to use if multiple samples are gridded to the same cell");

    /**
     * The grid origin sits at x 0 and three quarters of the y-dimension, so the default 300 puts
     * it at y 225; updateGrid recomputes it the same way on every resize.
     */
    final BeamGrid grid = new BeamGrid(xDimension.getValue(), yDimension.getValue(),
            xResolution.getValue(), yResolution.getValue(), new Point2D.Float(0f, 3f * yDimension.getValue() / 4f));
    final ImagePanel panel = new ImagePanel();

    GridderBase() {
        ChangeListener updater = this::updateGrid;
        xDimension.getChangeEvent().addListener(updater);
        yDimension.getChangeEvent().addListener(updater);
        xResolution.getChangeEvent().addListener(updater);
        yResolution.getChangeEvent().addListener(updater);
        // A gridding type change only swaps the aggregation and skips the resize that updateGrid
        // does.
        griddingType.getChangeEvent().addListener(aggregationMode -> grid.setAggregation((AggregationMode) aggregationMode));

        grid.addConsumer(panel);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(viewMainParameter, viewExtraParameter, xDimension, yDimension, xResolution, yResolution, griddingType);
    }

    /**
     * Asks ArrayMath.resample for ceil(length / granularity) values, so a partial group still
     * counts: 1005 samples at granularity 10 request 101.
     */
    protected static float[] resample(float[] array, int granularity) {
        return ArrayMath.resample(array, (int) Math.ceil((double) array.length / granularity));
    }

    protected boolean isLogScale() {
        return false;
    }

    protected boolean isSmoothing() {
        return false;
    }

    protected boolean isTransposed() {
        return false;
    }

    protected void attachDisplay(DisplayContext context) {
        panel.attachView(context.getSettings());
    }

    protected void detachDisplay() {
        panel.detachListener();
    }

    protected void updateGrid() {
        grid.resize(xDimension.getValue(), yDimension.getValue(),
                xResolution.getValue(), yResolution.getValue(), new Point2D.Float(0f, 3f * yDimension.getValue() / 4f));
        // AggregationMode.valueOf throws IllegalArgumentException unless the selected choice name
        // matches an enum constant exactly.
        grid.setAggregation(AggregationMode.valueOf(griddingType.getSelectedName()));
        // The hooks are read on every update, so an override takes effect the next time one of the
        // size or resolution parameters changes.
        panel.setLogScale(isLogScale());
        panel.setSmoothing(isSmoothing());
        panel.setTransposed(isTransposed());
    }
}
