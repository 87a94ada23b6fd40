/*
 * Averages the height and width that each ping's VerticalSizeParamBuilder computed into one height
 * and one width for the school. The sums are kept in double and divided by the number of pings.
 */
package no.torteno.school.dimensions;

import java.util.List;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.Aspects;
import no.torteno.aspect.PerPingList;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

/**
 * The mean height and width of the school over its pings, every ping weighted equally.
 */
public final class VerticalSizeValueBuilder extends AllPingsAspect {

    private final FloatValue height = new HeightParam();
    private final FloatValue width = new WidthParam();

    VerticalSizeValueBuilder(VerticalSizeValue source) {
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
    public void compute(School school, MaskMap masks, PingCache schedule, Aspects perPing) {
        double heightSum = 0;
        double widthSum = 0;
        for (PerPingList list : perPing.getPerPing().values()) {
            // Every per-ping list must hold a VerticalSizeParamBuilder, because the result is used
            // without a check.
            VerticalSizeParamBuilder size = list.findAspect(VerticalSizeParamBuilder.class);
            // Each ping counts once whatever its size, so heights of 2 m and 4 m average to 3 m.
            heightSum += size.getHeight();
            widthSum += size.getWidth();
        }
        // With no pings, 0.0 / 0 stores NaN.
        height.setValue(heightSum / perPing.getPerPing().size());
        width.setValue(widthSum / perPing.getPerPing().size());
    }
}
