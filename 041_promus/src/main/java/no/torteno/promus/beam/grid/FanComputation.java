/*
 * Configures fan gridding through public parameters, which FanGridFiller reads directly while
 * filling the inherited grid. A GridView range selector is built on the same grid and placed as a
 * wide strip below the main view. updateGrid, after the base update, keeps the selector's bounds
 * inside 0..xDimension's maximum. Changing rightFacing reruns updateGrid, and useSingleFan enables
 * or disables fanNumber.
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
import no.torteno.tools.JoinedList;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterName;
import no.torteno.tools.parameters.Unit;

/**
 * Creates a grid using the fan geometry of the beams.
 */
public final class FanComputation extends GridderBase {
    /**
     * Also drives isLogScale, which returns true only when this is unchecked.
     */
    public final BooleanParameter rightFacing = new BooleanParameter(new ParameterName("RightFacing", "Right facing"), true,
            "Check if you want the origin to be at the left side of the screen");
    public final BooleanParameter useFootprint = new BooleanParameter(new ParameterName("UseFootPrint", "Use footprint"),
            false, "Check if the footprint should be used in the grid filling");
    public final FloatParameter openingAngle = new FloatParameter(new ParameterName("OpeningAngle", "Opening angle"), 3f, Unit.DEGREES,
            "The opening angle of the beams");
    /**
     * When checked, FanGridFiller skips every ping and sample whose blockCount differs from
     * fanNumber.
     */
    public final BooleanParameter useSingleFan = new BooleanParameter(new ParameterName("UseSingleFan", "Use single fan"),
            false, "Grid only a single horizontal fan");
    public final IntParameter fanNumber = new IntParameter(new ParameterName("FanNumber", "Fan number"), 0, Unit.NONE,
            "The fan number");
    /**
     * Together with maxDepth, this forms an inclusive band. Pings are tested on their range, while
     * gridded samples are tested on their vertical depth.
     */
    public final FloatParameter minDepth = new FloatParameter(new ParameterName("MinDepth", "Min depth"), 0f, Unit.METERS,
            "Upper limit in range filter");
    public final FloatParameter maxDepth = new FloatParameter(new ParameterName("MaxDepth", "Max depth"), 1000f, Unit.METERS,
            "Lower limit in range filter");

    // Range selector shown below the grid
    private final GridView gridPanel;

    public FanComputation() {
        super();

        // gridPanel must be assigned before updateGrid runs below, because the override reads its
        // bounds.
        this.gridPanel = new GridView(grid, 0f, xDimension.getMaximum(), !isLogScale(), true);

        // The cast fixes the method reference's target type as ChangeListener.
        rightFacing.getChangeSource().addListener((ChangeListener) this::updateGrid);
        // Each new value of useSingleFan is passed to fanNumber.setEnabled.
        useSingleFan.addValueListener(fanNumber::setEnabled);

        updateGrid();
    }

    @Override
    public final List<? extends Parameter<?>> getParameters() {
        // The base parameters come first, followed by this class's own parameters in declaration
        // order.
        return new JoinedList(super.getParameters(),
                List.of(rightFacing, useFootprint, openingAngle, useSingleFan, fanNumber, minDepth, maxDepth));
    }

    @Override
    protected boolean isLogScale() {
        return !rightFacing.getValue();
    }

    public JComponent createComponent() {
        final JComponent mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(panel.createView(grid), BorderLayout.CENTER);

        JComponent gridComp = gridPanel.getView();
        gridComp.setPreferredSize(new Dimension(500, 50));

        mainPanel.add(gridComp, BorderLayout.SOUTH);

        return mainPanel;
    }

    /**
     * Example: with an xDimension maximum of 500, a lower bound of -3 becomes 0 and an upper bound
     * of 800 becomes 500.
     */
    @Override
    protected void updateGrid() {
        super.updateGrid();

        float min = Math.clamp(gridPanel.getLowerBound(), 0f, xDimension.getMaximum());
        float max = Math.clamp(gridPanel.getUpperBound(), 0f, xDimension.getMaximum());

        gridPanel.setLowerBound(min);
        gridPanel.setUpperBound(max);
    }

    /**
     * A new filler is created for each computation; it reads the parameters at the time it runs.
     */
    protected ComputationTask createComputation(Layer layer, EchoData data) {
        return new FanGridFiller(this, layer, data);
    }
}
