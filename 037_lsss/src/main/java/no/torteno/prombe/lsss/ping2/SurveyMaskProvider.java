/*
 * Builds per-ping masks for survey display from up to three optional filters: school beam masks, a
 * near-field zone, and the range beyond each beam's signal limit. The constructor picks the
 * schools once for the given ping span. maskFor then assembles the filters for one ping, and each
 * filter reports masked sample ranges lazily per beam sample. With trimBelowMask, the reported
 * ranges are inverted to the samples that no filter masks.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import no.torteno.korona.data.attachments.sonar.range.RangeLimits;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.grid.mask.BeamMask;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.range.IntervalSet;
import no.torteno.tools.range.TreeIntervalSet;

class SurveyMaskProvider implements MaskSource {

    private final PrombeEngine engine;
    private final boolean availableCatchLine;
    private final boolean maskNearField;
    private final boolean maskSignalRange;
    private final boolean trimBelowMask;
    private final List<School> schools;

    SurveyMaskProvider(PrombeEngine engine, 
            boolean availableCatchLine, 
            boolean maskNearField, 
            boolean maskSignalRange, 
            boolean trimBelowMask, long firstPing, long lastPing) {
        this.engine = engine;
        this.availableCatchLine = availableCatchLine;
        this.maskNearField = maskNearField;
        this.maskSignalRange = maskSignalRange;
        this.trimBelowMask = trimBelowMask;
        // Runs after engine is assigned, since findLines reads it; the school list is a snapshot,
        // so schools added to the engine later are not masked.
        this.schools = findLines(firstPing, lastPing);
    }

    private List<School> findLines(long firstPing, long lastPing) {
        Ping start = engine.getGeometry().getPingIndex().get(firstPing);
        // The end ping is one past lastPing, or lastPing itself when it is the final ping. If
        // either end ping is not found, no schools are masked.
        Ping end = engine.getGeometry().getPingIndex().get(lastPing + 1);
        if (end == null) {
            end = engine.getGeometry().getPingIndex().get(lastPing);
        }
        if (start == null || end == null) {
            return Collections.emptyList();
        }
        PingRange window = PingRange.of(start, end);
        return engine.getResultSink().getSchools().stream()
                    .filter(school -> school.getRange().intersects(window))
                    .collect(Collectors.toList());
    }
    
    @Override
    public MaskedRangeSource maskFor(PingData ping) {
        List<MaskedRangeSource> filters = new ArrayList<>();
        if (availableCatchLine) {
            // Beam masks for this ping are gathered once per call; schools without beams for the
            // ping are dropped.
            List<PingBeams> ranges = schools.stream()
                    .map(school -> school.getMask().getBeams().get(ping.getPing()))
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            filters.add((sample, consumer) -> {
                ranges.forEach(beams -> {
                    BeamMask mask = beams.getBeam(sample.getBeamNumber());
                    if (mask != null) {
                        // Ranges arrive as a flat array of start and end pairs, so {5, 12, 40, 60}
                        // masks 5 to 12 and 40 to 60.
                        int[] range = mask.getRanges().toIntArray();
                        for (int i = 0; i < range.length; ) {
                            consumer.maskedRange(range[i++], range[i++]);
                        }
                    }
                });
            });
        }
        if (maskNearField) {
            // The near-field length is read when maskFor runs, not per sample.
            float transitionZoneLength = engine.getTransducerSettings().nearField.getValue();
            filters.add((sample, consumer) -> {
                consumer.maskedRange(0, sample.toSampleIndex(transitionZoneLength));
            });
        }
        if (maskSignalRange) {
            RangeLimits dyn = ping.getAttachment(RangeLimits.class);
            if (dyn != null) {
                filters.add((sample, consumer) -> {
                    // Beam numbers are 1-based here; a limit of zero or less masks nothing for
                    // that beam.
                    float maxRange = (float) dyn.getMaxRanges()[sample.getBeamNumber() - 1];
                    if (maxRange > 0f) {
                        consumer.maskedRange(sample.toSampleIndex(maxRange), sample.getSampleCount());
                    }
                });
            }
        }
        
        // Example: with 100 samples and filters masking 0 to 10 and 80 to 100, the result reports
        // only 10 to 80. With no filters, the whole 0 to 100 range is reported.
        if (trimBelowMask) {
            return (sample, consumer) -> {
                IntervalSet<Integer> mask = new TreeIntervalSet<>();
                mask.add(0, sample.getSampleCount());
                filters.forEach(filter -> filter.forEachMaskedRange(sample, mask::remove));
                mask.forEachInterval(consumer::maskedRange);
            };
        } else {
            // Ranges go straight through, so overlapping ranges from different filters are all
            // reported.
            return (sample, consumer) -> filters.forEach(filter -> filter.forEachMaskedRange(sample, consumer));
        }
    }
    
}
