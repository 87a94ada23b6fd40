/*
 * Grows a school region across the pings of one channel and keeps the per-ping result masks in a
 * SchoolMask. It overrides RegionGrower hooks. expandCell adds neighbours within a ping and the
 * same cell in nearby pings, skipping excluded pings. handleFor supplies the mask for a ping,
 * elementFor supplies cached ping data, and finish resets mask states and drops expired masks.
 * After growth, checkGrowth compares the masks just outside the grown ping span with the mean mask
 * size, to flag a school that reaches beyond that span.
 */
package no.torteno.promus.lsss.grow;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.channel.Channel;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.mask.Ping;
import no.torteno.promus.mask.PingPositionCalculator;

public class SchoolGrower extends RegionGrower {

    private final SchoolMask mask;
    private final ExclusionRanges filter;
    /**
     * Caches ping data per time slot. It is filled on first request and never cleared, so a ping
     * with data is read from the channel only once.
     */
    private final Map<TimeSlot, PingData> cache = new HashMap<>();

    private static final int SEARCH_STEP = 1;
    /**
     * The fraction of the mean masked sample count that a mask just outside the grown span must
     * exceed to flag the school as out of range.
     */
    private static final float MIN_FRACTION = 0.3f;

    public SchoolGrower(Channel channel,
        GrowParameters parameters,
        PingPositionCalculator pingPositionCalculator,
        ExclusionRanges filter,
        Optional<SchoolManager> schoolManager,
        Optional<School> currentSchool) {
        // Depth scoring uses a CachedGeometryScore built on the ping position calculator.
        super(parameters, channel.getGridSpec(), new CachedGeometryScore(pingPositionCalculator), schoolManager, currentSchool);
        this.mask = new SchoolMask(channel);
        this.filter = filter;
    }

    /**
     * Returns the live mask rather than a copy.
     */
    public SchoolMask checkCurrent() {
        return mask;
    }

    @Override
    public void expandCell(TimeSlot timeSlot, int verticalFan, int fan, int sample) {
        expandNeighbors(timeSlot, verticalFan, fan, sample);
        // look backwards, skipping excluded pings
        int n = 0;
        // Tries pings at index - 1 - n for n = 0..maxMissingPings. For example, with 2 missing
        // pings allowed from ping 50, it tries 49, 48 and 47.
        while (n <= getContext().getMaxMissingPings()) {
            TimeSlot neighbor = mask.getChannel().getPing(timeSlot.getIndex() - SEARCH_STEP - n);
            n++;
            if (neighbor != null) {
                long firstKey = mask.getChannel().getPingRange().first.getIndex();
                boolean found = true;
                // Excluded pings are skipped one index at a time, and each skip also uses up the
                // missing-ping budget n. If the walk passes the channel's first ping, nothing is
                // enqueued.
                while (filter.contains(neighbor)) {
                    long neighborSampleIndex = neighbor.getIndex() - SEARCH_STEP;
                    n++;
                    if (neighborSampleIndex < firstKey) {
                        found = false;
                        break;
                    }
                    neighbor = mask.getChannel().findPing(neighborSampleIndex);
                }
                if (found) {
                    // Enqueues the same vertical fan, fan and sample in the found ping.
                    tryEnqueue(neighbor, verticalFan, fan, sample, SEARCH_STEP);
                }
            }
        }
        // look forwards, skipping excluded pings
        n = 0;
        // Runs the same search forwards. Pings at or past the index of the channel range's last
        // ping are never enqueued.
        while (n <= getContext().getMaxMissingPings()) {
            TimeSlot neighbor = mask.getChannel().getPing(timeSlot.getIndex() + SEARCH_STEP + n);
            n++;
            long lastKey = mask.getChannel().getPingRange().last.getIndex();
            if (neighbor != null && neighbor.getIndex() < lastKey) {
                boolean found = true;
                while (filter.contains(neighbor)) {
                    long neighborSampleIndex = neighbor.getIndex() + SEARCH_STEP;
                    n++;
                    if (neighborSampleIndex >= lastKey) {
                        found = false;
                        break;
                    }
                    neighbor = mask.getChannel().findPing(neighborSampleIndex);
                }
                if (found) {
                    tryEnqueue(neighbor, verticalFan, fan, sample, SEARCH_STEP);
                }
            }
        }
    }

    @Override
    public Ping handleFor(TimeSlot timeSlot) {
        // Null when the channel has no data at this ping time, as getOrCreatePing returns.
        return mask.getOrCreatePing(new TimeKey(timeSlot));
    }

    @Override
    public void finish() {
        // States are reset before expired masks are removed from the map.
        mask.resetStates();
        mask.removeExpired();
    }

    /**
     * Returns a copy of the given report, marked out of range when a ping just before or after the
     * grown span still holds a notable mask. Those two boundary masks are removed from the school
     * mask as a side effect.
     */
    public Report checkGrowth(Report report_) {
        Report report = new Report(report_);
        if (mask.getPings().isEmpty()) {
            return report;
        }
        long firstPing = getMinTime();
        long lastPing = getMaxTime();
        int mean = 0;
        int count = 0;
        long lastSample = mask.getChannel().getPingRange().last.getIndex();
        // The upper limit stops one short of the channel range's last index, matching the forward
        // search.
        for (long i = firstPing; i <= Math.min(lastPing, lastSample - 1); i++) {
            TimeSlot sample = mask.getChannel().getPing(i);
            if (sample != null) {
                Ping ping = mask.getPing(new TimeKey(sample));
                if (ping != null) {
                    mean += ping.getSampleCount();
                    count++;
                }
            }
        }
        // If no ping in the span has a mask, count is 0 and fmean becomes NaN, so the comparison
        // below is false.
        float fmean = ((float) mean) / count;
        int before = 0;
        TimeSlot beforeSample = mask.getChannel().getPing(firstPing - 1);
        if (beforeSample != null) {
            // The neighbouring ping's mask is taken out of the school mask as it is measured.
            Ping pb = mask.removePing(new TimeKey(beforeSample));
            if (pb != null) {
                before = pb.getSampleCount();
            }
        }
        int after = 0;
        TimeSlot afterSample = mask.getChannel().getPing(lastPing + 1);
        if (afterSample != null) {
            Ping pb = mask.removePing(new TimeKey(afterSample));
            if (pb != null) {
                after = pb.getSampleCount();
            }
        }
        // a notable mask just outside the school means it reaches beyond the grown range
        if (before > MIN_FRACTION * fmean || after > MIN_FRACTION * fmean) {
            report.setOutOfRange(true);
        }
        return report;
    }

    /**
     * Re-initialises the layers of every stored ping mask.
     */
    public void regrowAll() {
        for (Ping ping : mask.getPings()) {
            initLayers(ping);
        }
    }

    @Override
    protected PingData elementFor(TimeSlot timeSlot) {
        // A null result from the channel is stored too, but it is fetched again on the next call.
        PingData sf = cache.get(timeSlot);
        if (sf == null) {
            sf = mask.getSample(timeSlot);
            cache.put(timeSlot, sf);
        }
        return sf;
    }

}
