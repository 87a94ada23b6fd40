// Stand-in for the processing engine's region detector: finds regions of high Sv in channels of each ping.
package no.torteno.korona.computation.region;

import java.util.List;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ListParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.RangeParameter;
import no.torteno.tools.param.Unit;

/**
 * A region is a run of samples along a beam all at or above the threshold. Its thickness is the run's length along the
 * beam, its length the beam's width at the run's middle range (a 3 degree opening), its area their product, its
 * density the mean Sv (dB), and its overlap the percentage of the samples within one run length around it (outside
 * the run) that also reach the run's lowest value. Each region is added to the ping as a detection, valid when every
 * measure lies within its range.
 */
public class RegionDetector extends SimplePingModule {
    private static final double OPENING = Math.toRadians(3);

    public final BooleanParameter active = new BooleanParameter(new ParameterName("Active"), true, "Whether regions are detected");
    public final FloatValueParameter threshold = new FloatValueParameter(new ParameterName("Threshold"), -50,
            Unit.DECIBELS, "Minimum value of all samples inside a region");
    public RangeParameter density = new RangeParameter(new ParameterName("Density"), -120, -20, Unit.DECIBELS, "Density range of region");
    public RangeParameter length = new RangeParameter(new ParameterName("Length"), 0, 1000000, Unit.METRES, "Length of region");
    public RangeParameter thickness = new RangeParameter(new ParameterName("Thickness"), 0, 1000000, Unit.METRES, "Thickness of region");
    public RangeParameter area = new RangeParameter(new ParameterName("Area"), 0, 1000000, Unit.SQUARE_METRES, "Area of region");
    public RangeParameter overlap = new RangeParameter(new ParameterName("Overlap"), 0, 100, Unit.PERCENT, "Overlap with values outside region");
    public ListParameter<Integer> channels = new ListParameter<>(new ParameterName("Channels"), List.of(), Unit.NONE,
            "Channels to work on; all when empty", Converters.INTEGER);

    @Override
    protected void processPing(Ping ping) {
        if (!active.isTrue()) {
            return;
        }
        for (ChannelData data : ping.getRecords()) {
            if (channels.getValue().isEmpty() || channels.getValue().contains(data.getChannel())) {
                detect(ping, data);
            }
        }
    }

    private void detect(Ping ping, ChannelData data) {
        float[] sv = data.getDecibelValues();
        int i = 0;
        while (i < sv.length) {
            if (sv[i] < threshold.getFloat()) {
                i++;
                continue;
            }
            int start = i;
            double sum = 0;
            float lowest = sv[i];
            while (i < sv.length && sv[i] >= threshold.getFloat()) {
                sum += ChannelData.toLinear(sv[i]);
                lowest = Math.min(lowest, sv[i]);
                i++;
            }
            int count = i - start;
            float meanSv = (float) (sum / count);
            float regionThickness = count * data.getSampleDistance();
            float middle = data.getRangeAt((start + i) / 2);
            float regionLength = (float) (2 * middle * Math.tan(OPENING / 2));
            float regionArea = regionLength * regionThickness;
            int around = 0;
            int reaching = 0;
            for (int j = Math.max(0, start - count); j < Math.min(sv.length, i + count); j++) {
                if (j < start || j >= i) {
                    around++;
                    reaching += sv[j] >= lowest ? 1 : 0;
                }
            }
            float overlapPercent = around == 0 ? 0 : 100f * reaching / around;
            boolean valid = density.contains(ChannelData.toDecibels(meanSv)) && length.contains(regionLength)
                    && thickness.contains(regionThickness) && area.contains(regionArea)
                    && overlap.contains(overlapPercent);
            ping.add(new Detection(ping.getTime(), meanSv, regionLength, regionThickness, regionArea, valid));
        }
    }
}
