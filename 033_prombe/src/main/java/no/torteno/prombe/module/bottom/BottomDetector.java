/*
 * Bottom detection computation for PROMBE data. The constructor fixes the reference beams once and
 * builds one BottomFinder from the module's threshold and depth limits. processEcho reuses that
 * finder on every ping with the current backstep fraction.
 */
package no.torteno.prombe.module.bottom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.DetectionComputation;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.bottom.BottomFinder;
import no.torteno.korona.util.bottom.BottomResult;
import no.torteno.prombe.beams.SectorGrid;

/**
 * Per ping, finds a reference bottom on the selected beams, projects it onto every channel by
 * angle and replaces the ping's Bottom.
 */
final class BottomDetector extends DetectionComputation {

    private final BottomDetectionModule module;
    private final SectorGrid data;
    private final Set<Integer> beamIndices;
    private final BottomFinder medianFilter;

    BottomDetector(final BottomDetectionModule module, final ModuleContainer observable, final DataContext data) {
        super(module, observable, data);
        this.module = module;
        this.data = requireComponent(SectorGrid.class, "Not PROMBE data");
        // The TreeSet is sorted, so iteration follows beam index. When there are no phase indices,
        // the single sector found for 270 degrees becomes the only reference beam.
        this.beamIndices = new TreeSet<>(this.data.getPhaseIndices());
        if (beamIndices.isEmpty()) {
            this.beamIndices.add(this.data.findSector(270f));
        }

        // Each selected beam is mapped to Float.MAX_VALUE, and the map is handed to the
        // BottomFinder.
        Map<Integer, Float> maxValue = new HashMap<>();
        for (Integer i : beamIndices) {
            maxValue.put(i, Float.MAX_VALUE);
        }
        this.medianFilter = new BottomFinder(ChannelData::getValues, ChannelData::getSampleDistance, ChannelData::getStartDepth,
                                              module.signalThreshold.getValue(), module.minDepth.getValue().orElse(0f),
                                              module.maxDepth.getValue().orElse(Float.MAX_VALUE), maxValue);
    }


    @Override
    protected void processEcho(Ping echogram) {
        final var signals = echogram.streamChannelData()
                .filter(b -> beamIndices.contains(b.getChannel()))
                .toList();
        // Pings holding none of the selected beams keep any Bottom they already have.
        if (signals.isEmpty()) {
            return;
        }

        final int maxRange = echogram.getLayout().getSize();

        float refBottom = medianFilter.findReferenceBottom(signals);
        // The angle of the first selected channel in stream order becomes the reference angle for
        // every channel.
        float refAngle = data.getAngle(signals.get(0).getChannel());
        LinkedHashMap<ChannelData, Float> minBottoms = new LinkedHashMap<>();
        echogram.streamChannelData().forEach(b -> {
            int k = b.getChannel();
            // Slant projection by angle difference. With refBottom 50, a channel 60 degrees from
            // the reference gets 50 / cos(60°) = 100, while the reference channel keeps 50.
            minBottoms.put(b, refBottom / (float) Math.cos(Math.toRadians(data.getAngle(k) - refAngle)));
        });
        // The LinkedHashMap hands all channels to the finder in stream order, together with the
        // layout size and the current backstep fraction.
        BottomResult r = medianFilter.detect(minBottoms, maxRange, module.backstepFraction.getValue());
        // Any earlier Bottom is removed first, so the ping carries only the new one.
        echogram.removeAll(Bottom.class);
        echogram.add(new Bottom(echogram.getPingNumber(), r.getRanges()));
    }
}
