/*
 * Holds the settings, grid and side-by-side range slider for gridding a section of the beams, and
 * creates the SectionFiller that reads them. updateRange clamps the slider's adjusters into 0 to
 * the depth range limit. When auto-fit is on, each filler creation first recomputes that limit
 * from the geometry of beam 1 and the stop distance, then updates the slider scale.
 */
package no.torteno.promus.gridding;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationStep;
import no.torteno.korona.data.sonar.SonarData;
import no.torteno.promus.processing.input.echo.BeamGeometry;
import no.torteno.tools.NumberUtils;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.SettingName;
import no.torteno.tools.settings.Unit;

/**
 * The idea here is to select a section of a fan beam (or boomer, side scan) and grid it
 */
public class SectionFilter extends GridFilterBase {


    /**
     * Bounds on h = range * cos(alpha) * sin(theta) in SectionFiller; stopDistance also sets the
     * depth limit when auto-fit is on.
     */
    public final FloatSetting startDistance = new FloatSetting(new SettingName("StartDistance", "Start distance"),
            0, Unit.METERS, "The start distance from the boat for assigning values to this section");
    public final FloatSetting stopDistance = new FloatSetting(new SettingName("StopDistance", "Stop distance"), 100,
            Unit.METERS, "The stop distance from the boat for assigning values to this section");

    public final BooleanSetting useFootPrint = new BooleanSetting(new SettingName("UseFootPrint", "Use footprint"), false,
            "Check if the footprint should be used in the grid filling");

    public final FloatSetting openingAngle = new FloatSetting(new SettingName("OpeningAngle", "Opening angle"), 3, Unit.DEGREES,
            "The opening angle of the beams");

    /**
     * When on, each createFiller call recomputes the depth limit from the beam geometry.
     */
    public final BooleanSetting autoFitDepthRange = new BooleanSetting(new SettingName("AutoFitDepthRange", "Auto fit depth range"), true,
            "Will auto-fit the depth range if checked");


    /**
     * isHorizontal is always true here, so the slider is built non-vertical and side by side, with
     * the ruler left of the range panel.
     */
    private final RangeSlider rangeSlider = new RangeSlider(grid, 0, depthRange.getLimit(),
            !isHorizontal(), false);

    /**
     * Clamps the initial adjusters into the depth range.
     */
    public SectionFilter() {
        updateRange();
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    @Override
    protected boolean hasDepthRange() {
        return true;
    }

    public JComponent createControlPanel() {
        final JComponent container = new JPanel(new BorderLayout());

        final JComponent gridView = GridView.createView(grid);
        container.add(gridView, BorderLayout.CENTER);


        final JComponent rangeSliderComponent = rangeSlider.createComponent();
        rangeSliderComponent.setPreferredSize(new Dimension(50, 500));

        // Placed on the east side, 50 wide and 500 tall, to suit the side-by-side layout.
        container.add(rangeSliderComponent, BorderLayout.EAST);

        return container;
    }

    @Override
    protected void updateRange() {
        super.updateRange();

        float min = NumberUtils.clamp(rangeSlider.getMinValue(), 0, depthRange.getLimit());
        float max = NumberUtils.clamp(rangeSlider.getMaxValue(), 0, depthRange.getLimit());

        rangeSlider.setMinAdjuster(min);
        rangeSlider.setMaxAdjuster(max);
    }

    /**
     * Uses beam index 1 only. The limit is the x that SectionFiller gives this beam where h equals
     * stopDistance: range = stop / (cos(alpha) sin(theta)) and x = -range cos(theta). Example:
     * theta 120 degrees, alpha 0 and stop 100 give 100 * 0.5 / 0.866, about 57.7.
     */
    private void updateFromBeam(BeamGeometry beam) {

        double theta = beam.getTheta(1);
        double alpha = -beam.getPhi(1);

        float newDepthLimit = (float) (-stopDistance.getValue() * Math.cos(theta) / (Math.cos(alpha) * Math.sin(theta)));
        depthRange.setLimit(newDepthLimit);

        // Re-attaches the current grid, then resets the top of the slider scale; setMaxValue pulls
        // the max adjuster down if it lies above the new limit.
        rangeSlider.setGrid(grid);

        rangeSlider.setMaxValue(newDepthLimit);
    }

    public ComputationStep createFiller(
            ComputationContext computation,
            SonarData data) {

        final SectionFiller sectionFiller = new SectionFiller(this, computation, data);

        // The filler is created first because the beam geometry is read from it.
        if (autoFitDepthRange.getValue()) {
            updateFromBeam(sectionFiller.beam);
        }

        return sectionFiller;
    }
}
