/*
 * Configures section gridding through public parameters that SectionFiller reads while filling the
 * inherited grid. The display always uses a log scale and is transposed. The range selector is
 * built with its horizontal flag off and placed as a tall strip to the east. When auto-fit is on,
 * each new computation first sets xDimension's maximum and the selector's extent from the stop
 * distance, using the geometry of beam 1.
 */
package no.torteno.promus.beam.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.Layer;
import no.torteno.korona.data.echo.EchoData;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.JoinedList;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterName;
import no.torteno.tools.parameters.Unit;

/**
 * Creates a grid of the section between a start and a stop distance from the boat.
 */
public final class SectorComputation extends GridderBase {
    /**
     * Together with stopDistance, this forms the inclusive band of forward horizontal distance
     * (range·cos az·sin el) that SectionFiller keeps.
     */
    public final FloatParameter startDistance = new FloatParameter(new ParameterName("StartDistance", "Start distance"),
            0f, Unit.METERS,
            "The start distance from the boat for assigning values to this section");
    public final FloatParameter stopDistance = new FloatParameter(new ParameterName("StopDistance", "Stop distance"),
            100f, Unit.METERS,
            "The stop distance from the boat for assigning values to this section");
    /**
     * When checked, each value fills a box sized from openingAngle instead of a single cell.
     */
    public final BooleanParameter useFootprint = new BooleanParameter(new ParameterName("UseFootPrint", "Use footprint"),
            false, "Check if the footprint should be used in the grid filling");
    public final FloatParameter openingAngle = new FloatParameter(new ParameterName("OpeningAngle", "Opening angle"), 3f, Unit.DEGREES,
            "The opening angle of the beams");
    public final BooleanParameter autoFitDepthRange
            = new BooleanParameter(new ParameterName("AutoFitDepthRange", "Auto-fit depth range"), true,
            "Will auto-fit the depth range if checked");

    // Range selector shown beside the grid
    private final GridView gridPanel;

    public SectorComputation() {
        super();

        // The flag passed is false because isLogScale always returns true.
        this.gridPanel = new GridView(grid, 0, xDimension.getMaximum(), !isLogScale(), false);

        updateGrid();
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return new JoinedList(super.getParameters(),
                List.of(startDistance, stopDistance, useFootprint, openingAngle, autoFitDepthRange));
    }

    @Override
    protected boolean isLogScale() {
        return true;
    }

    @Override
    protected boolean isTransposed() {
        return true;
    }

    public JComponent createComponent() {
        final JComponent mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(panel.createView(grid), BorderLayout.CENTER);

        JComponent gridComp = gridPanel.getView();
        gridComp.setPreferredSize(new Dimension(50, 500));

        mainPanel.add(gridComp, BorderLayout.EAST);

        return mainPanel;
    }

    @Override
    protected void updateGrid() {
        super.updateGrid();

        // The bounds are clamped to 0..xDimension's maximum, which applyDepthRange may have just
        // changed.
        float min = Math.clamp(gridPanel.getLowerBound(), 0, xDimension.getMaximum());
        float max = Math.clamp(gridPanel.getUpperBound(), 0, xDimension.getMaximum());

        gridPanel.setLowerBound(min);
        gridPanel.setUpperBound(max);
    }

    /**
     * Inverting the band test for beam 1 gives range = stop / (cos az · sin el), and multiplying
     * by -cos el gives the same depth SectionFiller computes. Example: a stop of 100, elevation
     * 30° and azimuth 0 give -100·0.866 / 0.5 ≈ -173.2.
     */
    private void applyDepthRange(final PromusSectorConfig config) {
        // Elevation of beam 1
        final double upperElevation = config.getElevation(1);

        // Range at which beam 1 reaches the stop distance
        double range = -stopDistance.getValue() * Math.cos(upperElevation)
                / (Math.cos(-config.getAzimuth(1)) * Math.sin(upperElevation));
        float maxRange = (float) range;

        // xDimension is updated first, then the selector is pointed at the grid and given the same
        // extent.
        xDimension.setMaximum(maxRange);
        gridPanel.setGrid(grid);
        gridPanel.setExtent(maxRange);
    }

    protected ComputationTask createComputation(Layer layer, EchoData data) {
        final SectionFiller filler = new SectionFiller(this, layer, data);

        // This uses the config held by the new filler, so the fit is redone for each computation.
        if (autoFitDepthRange.getValue()) {
            applyDepthRange(filler.config);
        }

        return filler;
    }
}
