package no.torteno.prombe.module.bottom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.DetectionComputation;
import no.torteno.korona.data.annotation.ping.bottom.BottomRanges;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.channel.values.ChannelSamples;
import no.torteno.korona.data.model.channel.values.ChannelValues;
import no.torteno.korona.util.bottom.BottomFinder;
import no.torteno.korona.util.bottom.BottomResult;
import no.torteno.prombe.beams.SectorGrid;

/**
 * Per ping, finds a reference bottom on the selected beams, projects it onto every channel by
 * angle and replaces the ping's BottomRanges.
 */
final class BottomDetector extends DetectionComputation {

    private final BottomDetectionModule module;
    private final SectorGrid data;
    private final Set<Integer> beamIndices;
    private final BottomFinder medianFilter;

    BottomDetector(final BottomDetectionModule module, final ComputationContext observable, final DataSet data) {
        super(module, observable, data);
        this.module = module;
        this.data = requireComponent(SectorGrid.class, "Not PROMBE data");
        // Copied so the fallback below does not alter the SectorGrid's own set; kept sorted and
        // without duplicates.
        this.beamIndices = new TreeSet<>(this.data.getPhaseIndices());
        // Without phase beams, only the sector found for 270 degrees is used.
        if (beamIndices.isEmpty()) {
            this.beamIndices.add(this.data.findSector(270f));
        }

        // Every selected beam gets Float.MAX_VALUE as its maximum value.
        Map<Integer, Float> maxValue = new HashMap<>();
        for (Integer i : beamIndices) {
            maxValue.put(i, Float.MAX_VALUE);
        }
        this.medianFilter = new BottomFinder(ChannelSamples::getValues, ChannelSamples::getSampleInterval, ChannelSamples::getStartRange,
                                              module.signalThreshold.getValue(), module.minDepth.getOptional().orElse(0f),
                                              module.maxDepth.getOptional().orElse(Float.MAX_VALUE), maxValue);
    }


    @Override
    protected void processEcho(PingData echogram) {
        final var signals = echogram.channels()
                .filter(b -> beamIndices.contains(b.getChannelIndex()))
                .toList();
        // Pings holding none of the selected beams keep any BottomRanges they already have.
        if (signals.isEmpty()) {
            return;
        }

        final int maxRange = echogram.getLayout().getSize();

        float refBottom = medianFilter.findReferenceBottom(signals);
        // The first selected channel in stream order sets the reference angle.
        float refAngle = data.getAngle(signals.get(0).getChannelIndex());
        LinkedHashMap<ChannelValues, Float> minBottoms = new LinkedHashMap<>();
        echogram.channels().forEach(b -> {
            int k = b.getChannelIndex();
            // e.g. refBottom 100 at 60 degrees off gives 200; the value grows without bound toward
            // 90 degrees and turns negative beyond it.
            minBottoms.put(b, refBottom / (float) Math.cos(Math.toRadians(data.getAngle(k) - refAngle)));
        });
        BottomResult r = medianFilter.detect(minBottoms, maxRange, module.backstepFraction.getValue());
        // Replaces, rather than adds to, any earlier detection result.
        echogram.remove(BottomRanges.class);
        echogram.add(new BottomRanges(echogram.getPingNumber(), r.getRanges()));
    }
}
