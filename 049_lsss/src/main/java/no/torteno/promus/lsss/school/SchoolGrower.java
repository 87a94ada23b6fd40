package no.torteno.promus.lsss.school;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.school.CostFunction;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;

/**
 * Grows a school from a seed by spreading within a ping and then to neighbouring pings, recording
 * the result in its SchoolMask. Frames are cached per PingIndex.
 */
public final class SchoolGrower extends Propagator {

    private final SchoolMask schoolMask;
    private final DataFileLabels pingFilter;
    /**
     * Entries are only added, never removed, so the cache lasts as long as this grower. Lookups
     * rely on PingIndex equality.
     */
    private final Map<PingIndex, Ping> cache = new HashMap<>();

    /**
     * @param source         Data source
     * @param parameters     Parameters for growing
     * @param costCache      Cost function for the cells
     * @param pingFilter     Filter for pings that are skipped when spreading to neighbouring pings
     * @param depthLimits    The minimum and maximum depth as a function of PingIndex
     * @param growthSession  Optional growth session
     * @param school         Optional school
     */
    public SchoolGrower(DataContext source, GrowParameters parameters, CostFunction costCache,
                        DataFileLabels pingFilter,
                        DepthLimits depthLimits,
                        Optional<GrowthSession> growthSession,
                        Optional<School> school) {

        super(parameters, source, costCache, depthLimits, growthSession, school);
        this.schoolMask = new SchoolMask(source);
        this.pingFilter = pingFilter;
    }

    public SchoolMask getSchoolMask() {
        return schoolMask;
    }

    private final static int stepSize = 1;
    // Share of the average ping count that a side ping may hold
    private final static float sideEchoFraction = 0.3f;

    @Override
    public void expand(
            PingIndex sample, int channel, int sampleIndex, int fan
    ) {

        // Spreading within the current ping runs before any neighbouring ping is tried.
        spread(sample, channel, sampleIndex, fan);

        // Spread to neighbouring pings with decreasing ping number
        PingIndex column;
        long k;
        int numChecks = 0;
        // Tries up to maxMissingPings + 1 steps back. With maxMissingPings 2, offsets 1, 2 and 3
        // are tried. Filtered pings skipped in the inner loop also use up this budget.
        while (numChecks <= getGrowParameters().getMaxMissingPings()) {
            column = schoolMask.getSource().getPings().getPingIndex(sample.getPingNumber() - (stepSize + numChecks));
            numChecks++;
            if (column != null) {
                boolean hasNoPassiveSamples = true;
                // Skipping filtered pings stops once the next number would fall below the first
                // ping of the source. In that case nothing is visited.
                long earliestSample = schoolMask.getSource().getPings().getTotalRange().lower.getPingNumber();
                // Skip pings rejected by the ping filter, but not past the first ping of the source
                while (column != null && pingFilter.isExcluded(column.getPingNumber())) {
                    k = column.getPingNumber() - stepSize;
                    numChecks++;
                    if (k < earliestSample) {
                        hasNoPassiveSamples = false;
                        break;
                    }
                    column = schoolMask.getSource().getPings().getPingIndex(k);
                }
                // Only a ping that passed the filter is visited.
                if (hasNoPassiveSamples && column != null) {
                    visit(column, channel, sampleIndex, fan, 1);
                }
            }
        }

        // Spread to neighbouring pings with increasing ping number
        numChecks = 0;
        while (numChecks <= getGrowParameters().getMaxMissingPings()) {
            column = schoolMask.getSource().getPings().getPingIndex(
                    sample.getPingNumber() + (stepSize + numChecks)
            );
            numChecks++;
            // The range end is exclusive. With end 100, ping 99 is the last one visited.
            long latestSample = schoolMask.getSource().getPings().getTotalRange().upper.getPingNumber();
            if (column == null || column.getPingNumber() >= latestSample) {
                continue;
            }
            // Skip pings rejected by the ping filter, but not up to the end of the source
            boolean hasNoPassiveSamples = true;
            // Same skipping as below, bounded by the exclusive range end.
            while (column != null && pingFilter.isExcluded(column.getPingNumber())) {
                k = column.getPingNumber() + stepSize;
                numChecks++;
                if (k >= latestSample) {
                    hasNoPassiveSamples = false;
                    break;
                }
                column = schoolMask.getSource().getPings().getPingIndex(k);
            }
            if (hasNoPassiveSamples && column != null) {
                visit(column, channel, sampleIndex, fan, 1);
            }
        }
    }

    @Override
    public PingMaskSet gridOf(PingIndex sample) {
        // The mask entry is created on demand. This returns null when no frame exists for the
        // sample.
        return schoolMask.getOrCreatePing(new NtDate(sample));
    }

    @Override
    public void onQueueDrained() {
        // Updating runs before the invalid check, so pings are judged on their updated state.
        schoolMask.updateAll();
        schoolMask.removeInvalid();
    }

    /**
     * Checks whether the pings just before and just after the grown ping interval hold a large share of the
     * school compared to the average ping inside the interval. These side pings are removed from the mask.
     *
     * @param growReport Grow report so far
     * @return A copy of the grow report, marked as outside the range if a side ping holds too much
     */
    public GrowReport checkGrowth(final GrowReport growReport) {
        // Works on a copy, so the caller's report is left unchanged.
        final GrowReport result = new GrowReport(growReport);
        if (schoolMask.getPings().isEmpty()) {
            return result;
        }
        // The average is taken over pings up to the last one before the exclusive range end.
        final long minSample = getFirstPingNumber();
        final long maxSample = getLastPingNumber();
        final long latestSampleNumber = schoolMask.getSource().getPings().getTotalRange().upper.getPingNumber() - 1;
        int numEchoes = 0;
        int schoolCount = 0;
        for (long k = minSample; k <= Math.min(maxSample, latestSampleNumber); k++) {
            PingIndex sample = schoolMask.getSource().getPings().getPingIndex(k);
            if (sample != null) {
                PingMaskSet ping = schoolMask.getPing(new NtDate(sample));
                if (ping != null) {
                    numEchoes += ping.totalSampleCount();
                    schoolCount++;
                }
            }
        }
        // Counts 10, 20 and 30 give an average of 20 and a threshold of 6. If no ping in the range
        // has a mask, 0/0 gives NaN and neither side can mark the report.
        final float average = (float) numEchoes / schoolCount;
        // Remove the side pings and keep their counts
        int lowerSideCount = 0;
        // Side pings are removed from the mask whether or not they exceed the threshold.
        PingIndex sideSample = schoolMask.getSource().getPings().getPingIndex(minSample - 1);
        if (sideSample != null) {
            PingMaskSet sidePing = schoolMask.removePing(new NtDate(sideSample));
            if (sidePing != null) {
                lowerSideCount = sidePing.totalSampleCount();
            }
        }
        int upperSideCount = 0;
        sideSample = schoolMask.getSource().getPings().getPingIndex(maxSample + 1);
        if (sideSample != null) {
            PingMaskSet sidePing = schoolMask.removePing(new NtDate(sideSample));
            if (sidePing != null) {
                upperSideCount = sidePing.totalSampleCount();
            }
        }
        final float threshold = average * sideEchoFraction;
        // The check is strictly greater. With threshold 6, a side count of 6 passes and 7 marks
        // the report.
        if (lowerSideCount > threshold || upperSideCount > threshold) {
            result.setOutsideRange(true);
        }
        return result;
    }

    /** The number of the grown mask's first ping. */
    private long getFirstPingNumber() {
        return schoolMask.sampleAt(schoolMask.getPings().getFirst().getPingNtDate()).getPingNumber();
    }

    /** The number of the grown mask's last ping. */
    private long getLastPingNumber() {
        return schoolMask.sampleAt(schoolMask.getPings().getLast().getPingNtDate()).getPingNumber();
    }

    public void growAll() {
        // getPings returns a copy, so markFrontier may change the mask during the loop.
        for (PingMaskSet ping : schoolMask.getPings()) {
            markFrontier(ping);
        }
    }

    @Override
    protected Ping frameOf(PingIndex sample) {
        Ping frame = cache.get(sample);
        if (frame == null) {
            frame = schoolMask.frameFor(sample);
            cache.put(sample, frame);
        }
        return frame;
    }

}
