/*
 * Measures a school's height and width in one ping from its mask. compute gives each beam the
 * angle at its centre. It places the start of the beam's first masked run and the end of its last
 * run along that angle, at a range of sample times metres per pixel. Their horizontal and vertical
 * coordinates go into two range builders. The widths of the two ranges become the width and the
 * height, and a ping with no masked run clears both.
 */
package no.torteno.school.dimensions;

import java.util.List;

import no.torteno.aspect.ColumnItem;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

/**
 * The height and width of the school in one vertical ping: the vertical and horizontal extents of its masked runs,
 * each beam along its centre line.
 */
public final class VerticalSizeParamBuilder extends ColumnItem {

    private final FloatValue height = new HeightParam();
    private final FloatValue width = new WidthParam();

    VerticalSizeParamBuilder(VerticalSizeParam source) {
        super(source);
    }

    public float getHeight() {
        return height.getValue();
    }

    public float getWidth() {
        return width.getValue();
    }

    @Override
    public List<? extends Value> getValues() {
        return List.of(height, width);
    }

    @Override
    public void compute(School school, MaskSet mask, PingCache schedule, Ping ping, ProfosTransducerSettings transform) {
        FloatRangeBuilder across = new FloatRangeBuilder();
        FloatRangeBuilder down = new FloatRangeBuilder();
        AngleRange sector = ping.getAngleRange();
        SampleMask[] beams = mask.getMaskArray();
        // The sector span in degrees is split evenly over the beams.
        double beamAngle = (sector.getEnd() - sector.getStart()) / ping.getFrame().getRows();
        double sampleLength = ping.getFrame().getMetersPerPixel();
        for (int beam = 0; beam < beams.length; beam++) {
            if (beams[beam] == null) {
                continue;
            }
            int[] runs = beams[beam].getIntervals().toArray();
            if (runs.length == 0) {
                continue;
            }
            double angle = Math.toRadians(sector.getStart() + (beam + 0.5) * beamAngle);
            // The first masked sample and the end of the last run bound the beam's part of the school.
            for (int sample : new int[] {runs[0], runs[runs.length - 1]}) {
                // Sample 100 at 0.1 m per pixel is 10 m along the beam; at -29.5° that is about
                // 8.70 m across and -4.92 m down.
                across.include((float) (sample * sampleLength * Math.cos(angle)));
                down.include((float) (sample * sampleLength * Math.sin(angle)));
            }
        }
        FloatInterval x = across.toInterval();
        FloatInterval y = down.toInterval();
        // Both builders stay empty when every beam is null or has no runs, and the values are then
        // cleared rather than set.
        if (x == FloatInterval.EMPTY || y == FloatInterval.EMPTY) {
            height.clear();
            width.clear();
            return;
        }
        height.setValue(y.width());
        width.setValue(x.width());
    }
}
