/*
 * Holds the settings, grid and depth-range slider for gridding a horizontal fan of beams, and
 * hands them to a FanCellFiller that reads them while filling. Changing rightFacing re-runs
 * updateRange, which clamps both slider adjusters into 0 to the depth range limit after the base
 * update. Toggling useSingleFan enables or disables the fanNumber setting. createControlPanel
 * shows the grid view with the slider beneath it.
 */
package no.torteno.promus.gridding;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationStep;
import no.torteno.korona.data.sonar.SonarData;
import no.torteno.tools.NumberUtils;
import no.torteno.tools.event.UpdateHandler;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.IntSetting;
import no.torteno.tools.settings.SettingName;
import no.torteno.tools.settings.Unit;

/**
 * The idea here is to grid the samples of parts of the beams pattern, in this case the fan
 */
public class FanFilter extends GridFilterBase {

    /**
     * isHorizontal returns the negation of this setting, and the slider below takes its vertical
     * flag from that.
     */
    public final BooleanSetting rightFacing = new BooleanSetting(new SettingName("RightFacing", "Right facing"), true,
            "Check if you want the origin to be at the left side of the screen");
    public final BooleanSetting useFootPrint = new BooleanSetting(new SettingName("UseFootPrint", "Use footprint"), false,
            "Check if the footprint should be used in the grid filling");
    public final FloatSetting openingAngle = new FloatSetting(new SettingName("OpeningAngle", "Opening angle"), 3, Unit.DEGREES,
            "The opening angle of the beams");

    /**
     * When on, FanCellFiller drops every detection and echo whose fan index differs from
     * fanNumber.
     */
    public final BooleanSetting useSingleFan = new BooleanSetting(new SettingName("UseSingleFan", "Use single fan"), false,
            "Grid only a single horizontal fan");

    public final IntSetting fanNumber = new IntSetting(new SettingName("FanNumber", "Fan number"), 0, Unit.NONE,
            "The fan number");

    /**
     * minDepth and maxDepth bound depth in FanCellFiller: detections are compared by range, beam
     * values by converted depth.
     */
    public final FloatSetting minDepth = new FloatSetting(new SettingName("MinDepth", "Min depth"), 0, Unit.METERS,
            "Upper limit in range filter");
    public final FloatSetting maxDepth = new FloatSetting(new SettingName("MaxDepth", "Max depth"), 1000, Unit.METERS,
            "Lower limit in range filter");


    /**
     * Built during field initialisation, after rightFacing exists. With its default of true,
     * isHorizontal is false and the slider is vertical, stacked with the ruler above the range
     * panel; the flag is not recomputed later.
     */
    private final RangeSlider rangeSlider = new RangeSlider(grid, 0, depthRange.getLimit(),
            !isHorizontal(), true);

    public FanFilter() {
        rightFacing.getChangeNotifier().addHandler((UpdateHandler) this::updateRange);
        useSingleFan.addValueListener(fanNumber::setEnabled);

        // Run once so the adjusters start clamped to the depth range.
        updateRange();
    }

    @Override
    protected boolean isHorizontal() {
        return !rightFacing.getValue();
    }

    public JComponent createControlPanel() {
        final JComponent container = new JPanel(new BorderLayout());

        final JComponent gridView = GridView.createView(grid);
        container.add(gridView, BorderLayout.CENTER);

        final JComponent rangeSliderComponent = rangeSlider.createComponent();
        rangeSliderComponent.setPreferredSize(new Dimension(500, 50));

        container.add(rangeSliderComponent, BorderLayout.SOUTH);

        return container;
    }


    @Override
    protected void updateRange() {
        super.updateRange();

        // Keeps each adjuster inside 0 to the limit. Example: a limit of 80 pulls a max adjuster
        // at 1000 down to 80.
        float min = NumberUtils.clamp(rangeSlider.getMinValue(), 0, depthRange.getLimit());
        float max = NumberUtils.clamp(rangeSlider.getMaxValue(), 0, depthRange.getLimit());

        rangeSlider.setMinAdjuster(min);
        rangeSlider.setMaxAdjuster(max);
    }

    public ComputationStep createFiller(ComputationContext computation, SonarData data) {
        // The filler shares this filter's settings and grid, so changes made here apply on its
        // next fill.
        return new FanCellFiller(this, computation, data);
    }
}
