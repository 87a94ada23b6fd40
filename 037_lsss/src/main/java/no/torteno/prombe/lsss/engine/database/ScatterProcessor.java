/*
 * Splits one ping interval into sub-intervals on a regular grid of pings, distance or time. For
 * each sub-interval that is unstored and not excluded, it averages sonar volume-backscatter
 * samples from school-masked beams into range and angle bins, and queues them as database records.
 * The constructor computes the sub-intervals at once through computeRange and collectIntervals.
 * That step sets indexOffset, which getSampleAt and toIndex depend on, and fills the
 * IntervalStatus issues. processSurvey then walks each sub-interval's pings and builds per-ping
 * cells with computeCells, which uses buildRangeMap, computeSegments and buildSegmentMap. It
 * weights the cells by ping distance, normalises them, and submits the ScatterRecord built by
 * createScatterRecord to the transaction queue.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingInterval;
import no.torteno.korona.data.ping.PingRef;
import no.torteno.korona.data.ping.SpacingMode;
import no.torteno.korona.data.ping.sonar.beam.BeamData;
import no.torteno.korona.data.source.PingDataSource;
import no.torteno.korona.util.ranges.SampleRanges;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.time.DbDateTime;
import no.torteno.lsss.survey.SurveyDescriptor;
import no.torteno.prombe.lsss.config.PrombeGridConfig;
import no.torteno.prombe.lsss.engine.database.tables.ObservationType;
import no.torteno.prombe.lsss.engine.database.tables.ScatterType;
import no.torteno.prombe.lsss.engine.database.tables.Type2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2DPK;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.prombe.lsss.engine.context.Beam;
import no.torteno.prombe.lsss.engine.context.Selector;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.prombe.sonar.calibration.BeamCalibration;
import no.torteno.tools.MathUtils;
import no.torteno.tools.database.DbFloats;
import no.torteno.tools.database.transaction.Transaction;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.Range;
import no.torteno.tools.range.SimpleRange;

import org.hibernate.Session;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance serves one interval: indexOffset, intervals and issues are fixed during
 * construction, while results and processedCount keep growing with every processSurvey call.
 */
class ScatterProcessor {

    /**
     * In createScatterRecord a bin yields per-category rows only when its pingCount is strictly
     * greater than this, so at least 6 contributions are needed.
     */
    private static final int minSampleCount = 5;
    private final PingInterval interval;
    private final SpacingMode spacingMode;
    /**
     * Grid step in the units of spacingMode.position; grid index i maps to the position (i +
     * indexOffset) * spacing.
     */
    private final double spacing;
    private final PingDataSource dataSource;
    /**
     * Sub-intervals computed once by the constructor; processSurvey iterates these and not the
     * whole interval.
     */
    private final List<PingInterval> intervals;

    /**
     * For each calibrated beam inside the configured beam limits, narrows the configured sample
     * range to the first contiguous run of samples whose depth lies in the configured depth
     * bounds. When the ping has no calibration, the map is returned without any ranges set.
     */
    private static PingBeams buildRangeMap(
            Ping ping,
            PrombeGridConfig config) {

        PingBeams beamMap = new PingBeams(ping);

        BeamCalibration calibration
                = (BeamCalibration) ping.getMetadata().get(BeamCalibration.class);

        if (calibration == null) {
            return beamMap;
        }

        // for each beam
        for (int b = 1; b <= calibration.getBeamCount(); b++) {
            BeamData beam = ping.getBeam(b);
            if (beam == null) {
                continue;
            }

            if (!isInRange(b, config)) {
                continue;
            }

            Beam bc = Transform.newBeam(calibration, beam);

            // A missing range limit means the scan starts at sample 0 and runs to the last sample
            // of the beam.
            int start = config.minRange.getOptional()
                    .map(v -> beam.toSampleIndex(v)).orElse(0);
            int end = config.maxRange.getOptional()
                    .map(v -> beam.toSampleIndex(v)).orElse(Integer.MAX_VALUE);
            int firstSample = start;
            int lastSample = end;
            boolean first = true;
            boolean in = false;
            // While no in-bounds sample has been seen, start and end follow each out-of-bounds
            // sample; the first out-of-bounds sample after an in-bounds run closes the range.
            // Depths out, out, in, in, out on samples 0 to 4 leave start 1 and end 4.
            for (int s = firstSample; s <= lastSample; s++) {
                // Negative indices from toSampleIndex are skipped here and clamped to 0 after the
                // loop.
                if (s < 0) {
                    continue;
                }
                if (s >= beam.getSampleCount()) {
                    break;
                }

                // Depth is positive downward: the negated beam point height plus the transducer
                // depth.
                float depth = -bc.pointAtSample(s).z + beam.getTransducerDepth();
                // Seeds the in-bounds state from the first visited sample so that the checks below
                // see a defined previous state.
                if (first) {
                    in = isWithinBounds(depth,
                            config.minDepth.getOptional().orElse(Float.NEGATIVE_INFINITY),
                            config.maxDepth.getOptional().orElse(Float.POSITIVE_INFINITY));
                    first = false;
                }

                boolean next = isWithinBounds(depth,
                        config.minDepth.getOptional().orElse(Float.NEGATIVE_INFINITY),
                        config.maxDepth.getOptional().orElse(Float.POSITIVE_INFINITY));
                if (!next && !in) {
                    start = s;
                    end = s;
                }
                if (!next && in) {
                    end = s;
                    in = false;
                    break;
                }
                in = next;
            }
            // If the run is still in bounds when the scan ends, the range extends to lastSample or
            // to the beam's sample count, whichever is smaller.
            if (in) {
                end = Math.min(lastSample, beam.getSampleCount());
            }

            // Clamps the result into the beam's samples, which also covers limits that
            // toSampleIndex placed outside the beam.
            start = Math.max(start, 0);
            end = Math.min(end, beam.getSampleCount());

            beamMap.beamAt(b).setRange(start, end);
        }

        return beamMap;
    }

    /**
     * Both beam limits are inclusive; a missing limit leaves that side unbounded.
     */
    private static boolean isInRange(int beamIndex, PrombeGridConfig config) {
        return beamIndex >= config.minBeam.getOptional().orElse(Integer.MIN_VALUE)
                && beamIndex <= config.maxBeam.getOptional().orElse(Integer.MAX_VALUE);
    }

    /**
     * The lower bound is exclusive and the upper inclusive, so a depth exactly equal to min counts
     * as outside, which fits the depth <= min tests in computeSegments.
     */
    private static boolean isWithinBounds(float value, float min, float max) {
        return value > min && value <= max;
    }

    /**
     * Field initialisers run before the constructor body, so this set already exists when
     * collectIntervals adds to it during construction.
     */
    private final Set<IntervalStatus> issues = EnumSet.noneOf(IntervalStatus.class);
    private final LsssContext transactionRunner;
    /**
     * Grid index of the interval start; computeRange sets it before any getSampleAt or toIndex
     * call, so grid indices are relative to the interval.
     */
    private int indexOffset;
    private final AcousticCategory acousticCategory;

    private int processedCount;
    /**
     * A TreeSet, so schools are kept in their natural order and schools that compare equal are
     * stored once.
     */
    private final Set<School> results = new TreeSet<>();

    /**
     * Calls collectIntervals from here, so dataSource, spacing and spacingMode must be assigned
     * first, as they are above.
     */
    ScatterProcessor(PingInterval interval, SpacingMode spacingMode, double spacing, PingDataSource dataSource, AcousticCategory acousticCategory, ScatterManager manager, LsssContext transactionRunner) {
        this.interval = interval;
        this.spacingMode = spacingMode;
        this.spacing = spacing;
        this.dataSource = dataSource;
        this.acousticCategory = acousticCategory;
        this.intervals = collectIntervals(manager.getScatterFactory(), manager.getSettings().getSelector());
        this.transactionRunner = transactionRunner;
    }

    int getProcessedCount() {
        return processedCount;
    }

    Set<School> getResults() {
        return results;
    }

    /**
     * Returns the grid index range [start, end) of steps that lie fully inside the interval. With
     * spacing 10 and interval positions 23 to 87, indexOffset is 2 and toIndex gives 0.3, so the
     * start index is 0, and it becomes 1 if the ping found for position 20 comes before the
     * interval start. The end index is ceil(6.7) = 7, and it becomes 6 if the ping found for
     * position 90 lies past the interval end.
     */
    private Range<Integer> computeRange() {

        // check for empty intervals
        if (interval.isEmpty()) {
            return new SimpleRange<>(0, 0);
        }

        // offset of the interval start in spacing units
        indexOffset = (int) Math.floor(spacingMode.position(interval.start) / spacing);

        // starting element index for the congruent range by which pseudo ping
        // indices may be computed
        int sample = (int) Math.floor(toIndex(interval.start));

        // ensure we have a sample at the computed index
        PingRef pingSample = getSampleAt(sample);
        // A missing ping, or one before the interval start, moves the start one grid step inward.
        if (pingSample == null || pingSample.getIndex() < interval.start.getIndex()) {
            sample++;
        }

        // end element index for the congruent range by which pseudo ping indices
        // may be computed
        int endSample = (int) Math.ceil(toIndex(interval.end));

        // ensure we have a sample at the computed index
        PingRef endPingSample = getSampleAt(endSample);
        // Likewise a missing ping, or one after the interval end, moves the end one grid step
        // inward.
        if (endPingSample == null || endPingSample.getIndex() > interval.end.getIndex()) {
            endSample--;
        }

        // if there isnt a complete ping in this interval
        if (sample >= endSample) {
            // An empty range here makes collectIntervals record NO_COMPLETE_INTERVALS and produce
            // no sub-intervals.
            return new SimpleRange<>(0, 0);
        }

        return new SimpleRange<>(
                sample,
                endSample);

    }

    List<PingInterval> getIntervals() {
        return intervals;
    }

    Set<IntervalStatus> getIssues() {
        return issues;
    }

    /**
     * Each pair of consecutive grid indices i and i + 1 becomes a candidate sub-interval, so a
     * range [1, 6) yields up to five of them. Gaps, empty intervals, stored intervals and filtered
     * intervals are skipped. Skipped intervals add their status to issues, so several statuses can
     * be set at once.
     */
    private List<PingInterval> collectIntervals(ScatterFactory fac, Selector selector) {

        Range<Integer> range = computeRange();

        List<PingInterval> allIntervals = new ArrayList<>();

        if (range.isEmpty()) {
            issues.add(IntervalStatus.NO_COMPLETE_INTERVALS);
        }

        for (int i = range.start; i < range.end; i++) {

            // begin sample for ping congruent index i
            PingRef sampleA = getSampleAt(i);
            PingRef sampleB = getSampleAt(i + 1);
            if (sampleA == null || sampleB == null) {
                continue;
            }

            PingInterval aInterval = PingInterval.between(sampleA, sampleB);
            if (aInterval.isEmpty()) {
                continue;
            }

            // Intervals the factory reports as already stored are flagged and skipped rather than
            // processed again.
            if (!fac.isUnstored(aInterval)) {
                issues.add(IntervalStatus.INTERVALS_STORED);
                continue;
            }

            // Intervals the selector's filter accepts are flagged as excluded and left out.
            if (selector.getFilter().accepts(aInterval)) {
                issues.add(IntervalStatus.INTERVALS_EXCLUDED);
                continue;
            }

            allIntervals.add(aInterval);
        }

        if (!allIntervals.isEmpty()) {
            // UNSTORED_INTERVALS is set only when at least one sub-interval remains to process.
            issues.add(IntervalStatus.UNSTORED_INTERVALS);
        }

        return allIntervals;
    }

    /**
     * Converts a grid index back to an absolute position and asks the data source for the ping
     * there; the result may be null.
     */
    @Nullable
    private PingRef getSampleAt(int index) {
        return dataSource.findPing((index + indexOffset) * spacing, spacingMode);
    }

    /**
     * Inverse of getSampleAt: a fractional grid index relative to indexOffset, which callers round
     * with floor or ceil.
     */
    private double toIndex(PingRef sample) {
        return spacingMode.position(sample) / spacing - indexOffset;
    }

    /**
     * Maps half-open sample ranges of a beam to 1-based range bin numbers, where rangeDelta is the
     * bin size and deltaRange the sample spacing, starting at the bin that holds
     * sectorBounds.minRange. With rangeDelta 5, deltaRange 1, firstSample 0, lastSample 12 and
     * minRange 0, the result is [0,5) to 1, [5,10) to 2 and [10,12) to 3.
     */
    private static Map<Range<Integer>, Integer> buildSegmentMap(float rangeDelta, float deltaRange, int firstSample, int lastSample, SectorBounds sectorBounds) {

        // Number of samples per range bin, e.g. 5 m bins over 0.25 m samples give 20.
        float rangeFactor = rangeDelta / deltaRange;

        // the range label (corresponds with segment number)
        int lastRangeNumber = (int) Math.floor(sectorBounds.minRange / rangeDelta) + 1;

        // the first sample of this segment
        int segmentBegin = Math.max(0, (int) Math.ceil(sectorBounds.minRange / deltaRange) - firstSample);

        // the first sample of the next segment
        int segmentEnd = Math.max((int) Math.ceil((lastRangeNumber - 1) * rangeFactor) - firstSample, segmentBegin);

        Map<Range<Integer>, Integer> segmentNumbers = new HashMap<>();
        // The loop runs while the lower edge of the current bin lies before lastSample plus one
        // bin width, so the last partial bin is still emitted.
        while (lastRangeNumber * rangeFactor < (lastSample + rangeFactor)) {

            segmentBegin = segmentEnd;

            // the first sample of the next segment, clamped to the beam samples
            segmentEnd = MathUtils.clamp((int) Math.ceil(lastRangeNumber * rangeFactor) - firstSample, 0, lastSample);

            // skip segments of width 0
            if (segmentEnd == segmentBegin) {
                // The bin number still advances, so later segments keep numbers that match their
                // range even after a zero-width step.
                lastRangeNumber++;
                continue;
            }

            // sample range of the segment mapped to its range number
            Range<Integer> range = new SimpleRange<>(segmentBegin, segmentEnd);
            segmentNumbers.put(range, lastRangeNumber++);
        }

        return segmentNumbers;
    }

    /**
     * Angle bins are counted from 270 degrees in steps of deltaTheta radians, starting at 1. With
     * deltaTheta equal to 5 degrees, a beam at 282 degrees gives floor(2.4) + 1 = 3, while a beam
     * at 263 degrees gives floor(-1.4) + 1 = -1, so bins can be zero or negative.
     */
    private static int computeAngleBin(int beamIndex, BeamCalibration calibration, float deltaTheta) {
        float angle = calibration.getBeamAngle(beamIndex) - 270f;
        return 1 + (int) Math.floor(Math.toRadians(angle) / deltaTheta);
    }

    /**
     * Adds each per-ping sample into the running stats for its key with the given weight, and
     * creates stats for keys not seen before.
     */
    private static void accumulate(Map<IndexPair, ScatterStats> result, Map<IndexPair, PingSample> map, double weight) {
        for (Map.Entry<IndexPair, PingSample> e : map.entrySet()) {
            ScatterStats current = result.get(e.getKey());
            if (current == null) {
                current = new ScatterStats();
                result.put(e.getKey(), current);
            }
            current.add(e.getValue(), weight);
        }
    }

    /**
     * For each sub-interval, sums the school-masked cells of its pings weighted by ping distance
     * and normalises them by the total weight. It then builds and queues one record. Cancelling
     * returns straight away, and the sub-interval in progress is not queued.
     */
    void processSurvey(PrombeGridConfig config,
            Survey ds,
            SurveyDescriptor sd,
            Selector s,
            ProgressMonitor mon,
            ScatterFactory ssif,
            SchoolRegistry schoolReg,
            float ipc) {

        float deltaRange = config.deltaRange.getFloat(); // m
        // Angle bin width is configured in degrees and converted to radians here for
        // computeAngleBin and computeSegments.
        float deltaTheta = (float) (config.deltaTheta.getFloat() * Math.PI / 180); // rad

        // beam calibration for the beam angles and beamwidths
        BeamCalibration calibration = (BeamCalibration) dataSource.getMetadata(BeamCalibration.class);
        // Without calibration no sub-interval is processed and nothing is queued.
        if (calibration == null) {
            return;
        }

        int platformID = sd.getPlatform().getId();
        // The loop variable hides the interval field, so everything below refers to the current
        // sub-interval.
        for (PingInterval interval : intervals) {

            List<SectorBounds> bounds = new ArrayList<>();
            // all results containing detected and mapped sv values
            Map<IndexPair, ScatterStats> pelagicValues = new TreeMap<>();
            // Only schools whose ping range overlaps this sub-interval take part.
            List<School> consideredSchools = schoolReg.getSchools().stream()
                    .filter(school -> interval.overlaps(school.getRange()))
                    .collect(Collectors.toList());

            // Keyed by school ping range, so two schools with equal ranges keep only the one put
            // last.
            Map<PingInterval, School> intervalMap = new HashMap<>();

            // linearity interval bounds
            float minInterpretationDepth = Float.MAX_VALUE;
            float maxInterpretationDepth = -Float.MAX_VALUE;

            for (School school : consideredSchools) {
                intervalMap.put(school.getRange(), school);
            }

            // Sum of ping distances over all pings that pass the selector check, with or without
            // schools, so cells end up averaged over the whole sub-interval.
            float weight = 0;
            Iterable<PingRef> pings = dataSource.getPings(interval);
            for (PingRef pingSample : pings) {

                // The distance from a ping to its successor is the weight that this ping
                // contributes.
                PingRef nextSample = dataSource.next(pingSample);
                // Only pings that the selector does not accept are measured and weighted.
                if (!s.accepts(pingSample)) {
                    double pingDistance = spacingMode.distance(pingSample, nextSample);

                    if (containsSample(intervalMap, pingSample)) {
                        Ping ping = dataSource.getPing(pingSample);
                        if (ping.getSvBeam() != null) {

                            // sector information
                            SectorBounds b = SectorBounds.create(config, ping);
                            bounds.add(b);

                            // compute detected and mapped sv values
                            Map<IndexPair, PingSample> pingValues = computeCells(config, deltaRange, deltaTheta, intervalMap, ping, b);

                            // accumulate valued by their ranges and angles
                            accumulate(pelagicValues, pingValues, pingDistance);
                        }
                    }
                    // Added even when the ping has no school or no sv beam, so such pings dilute
                    // the average instead of being ignored.
                    weight += pingDistance;
                }
                // Counts every visited ping, and cancellation is checked once per ping.
                processedCount++;
                if (mon.isCancelled()) {
                    return;
                }
            }

            // normalise values by the accumulated ping distance
            normalize(pelagicValues, weight);

            ProcessingContext ctx = new ProcessingContext(pelagicValues,
                    interval,
                    deltaRange,
                    deltaTheta,
                    minInterpretationDepth,
                    maxInterpretationDepth);

            // If no ping contributed sector bounds, the bounds are rebuilt from the first ping of
            // the sub-interval so that the record still carries sector metadata.
            SectorBounds agg = SectorBounds.mergeAll(bounds);
            if (agg.isDefault()) {
                agg = SectorBounds.create(config, dataSource.getPing(interval.start));
            }
            
            // create storable objects containing processed information and
            // queue them for storage
            Transaction<Session> scatterAdder = ssif.createAdder(createScatterRecord(ctx, ds, platformID, agg, ipc));
            // The record is built now, but writing it is deferred to the database transaction
            // queue, which runs the adder later with its own session.
            transactionRunner.getDatabase()
                    .getTransactionQueue()
                    .submit(session -> scatterAdder.execute(session));
        }
    }

    /**
     * Applies the same total ping distance as scale to every cell.
     */
    private static void normalize(Map<IndexPair, ScatterStats> pelagicValues, float weight) {
        for (Map.Entry<IndexPair, ScatterStats> e : pelagicValues.entrySet()) {
            e.getValue().setScale(weight);
        }
    }

    /**
     * Estimates, for each pair of range bin and angle bin, how many samples and how much sector
     * area lie within the interpretation depth bounds (minValue, maxValue]. Depths come from the
     * template beam, and only beams whose angle lies in the sector's angular range are counted.
     * Estimates of beams that share an angle bin are summed. computeCells uses the count as the
     * bin weight and skips bins whose count is zero.
     */
    private static Map<IndexPair, IntDoublePair> computeSegments(SectorBounds bounds, PrombeGridConfig config, BeamCalibration calibration, Beam template, float rawDelta, float surfaceElevation) {

        float rangeDelta = config.deltaRange.getFloat();
        float deltaTheta = (float) (config.deltaTheta.getFloat() * Math.PI / 180); // rad
        float minDepth = bounds.minRange;
        float maxDepth = bounds.maxRange;
        float minInterpretationDepth = bounds.minValue;
        float maxInterpretationDepth = bounds.maxValue;
        Range<Float> angleRange = new SimpleRange<>(
                bounds.startAngle,
                bounds.endAngle);
        // Samples per range bin: 5 m bins over a 0.25 m sample spacing give 20.
        float samplesPerRange = rangeDelta / rawDelta;
        int firstSample = (int) Math.ceil(bounds.minRange / rawDelta);
        int lastSample = (int) (maxDepth / rawDelta);
        // The first and last range bins are 1-based, matching buildSegmentMap; a minRange of 7 m
        // with 5 m bins starts at bin 2.
        int segment = (int) Math.floor(minDepth / rangeDelta) + 1;
        int lastSegment = (int) Math.floor(maxDepth / rangeDelta) + 1;

        Map<IndexPair, IntDoublePair> segmentEstimates = new LinkedHashMap<>();
        for (int b = 1; b <= calibration.getBeamCount(); b++) {
            // The angle is relative to 270 degrees, the same reference that computeAngleBin uses.
            double angle = -270 + calibration.getBeamAngle(b);
            double beamWidthArea = Math.toRadians(calibration.getBeamWidth(b)); // rad
            int thetaNumber = computeAngleBin(b, calibration, deltaTheta);

            // truncate beam sector by the angular range
            if (!angleRange.contains((float) angle)) {
                continue;
            }

            // samples for the current segment
            int start = Math.max((int) Math.ceil((segment - 1) * samplesPerRange), firstSample);

            // itertate over radial segments
            for (int s = segment; s <= lastSegment; s++) {

                IndexPair pair = new IndexPair(s, thetaNumber);

                // samples for the next segment
                int end = Math.min((int) Math.ceil(s * samplesPerRange), lastSample);

                // depths at the begin and end of the current sample segment
                float startDepth = -template.pointAtRange(rawDelta * start).z + surfaceElevation;
                float endDepth = -template.pointAtRange(rawDelta * end).z + surfaceElevation;

                // completely full bin
                int estimatedCount = 0;
                double estimatedSectorArea = 0;
                // first approximate the usable samples from the segment area by
                // intersecting with the linearity interval
                if (isWithinBounds(startDepth, minInterpretationDepth, maxInterpretationDepth)
                        && isWithinBounds(endDepth, minInterpretationDepth, maxInterpretationDepth)) {
                    estimatedCount = end - start;
                    estimatedSectorArea = computeSectorArea(
                            start * rawDelta,
                            end * rawDelta,
                            beamWidthArea);
                } else if (!isWithinBounds(startDepth, minInterpretationDepth, maxInterpretationDepth)
                        && isWithinBounds(endDepth, minInterpretationDepth, maxInterpretationDepth)) {

                    if (startDepth <= minInterpretationDepth) {
                        estimatedCount = (int) Math.ceil((end - start)
                                * ((endDepth - minInterpretationDepth) / Math.abs(endDepth - startDepth)));
                        estimatedSectorArea = computeSectorArea(
                                (end - estimatedCount) * rawDelta,
                                end * rawDelta,
                                beamWidthArea);
                    } else {
                        estimatedCount = (int) Math.ceil((end - start)
                                * ((maxInterpretationDepth - endDepth) / Math.abs(endDepth - startDepth)));
                        estimatedSectorArea = computeSectorArea(
                                (end - estimatedCount) * rawDelta,
                                end * rawDelta,
                                beamWidthArea);
                    }
                } else if (isWithinBounds(startDepth, minInterpretationDepth, maxInterpretationDepth)
                        && !isWithinBounds(endDepth, minInterpretationDepth, maxInterpretationDepth)) {

                    if (endDepth <= minInterpretationDepth) {
                        estimatedCount = (int) Math.ceil((end - start)
                                * ((startDepth - minInterpretationDepth) / Math.abs(endDepth - startDepth)));
                        estimatedSectorArea = computeSectorArea(
                                start * rawDelta,
                                (start + estimatedCount) * rawDelta,
                                beamWidthArea);
                    } else {
                        estimatedCount = (int) Math.ceil((end - start)
                                * ((maxInterpretationDepth - startDepth) / Math.abs(endDepth - startDepth)));
                        estimatedSectorArea = computeSectorArea(
                                start * rawDelta,
                                (start + estimatedCount) * rawDelta,
                                beamWidthArea);
                    }
                }

                // Beams that fall into the same angle bin add their counts and areas to the same
                // estimate.
                IntDoublePair estimate = segmentEstimates.get(pair);
                if (estimate == null) {
                    segmentEstimates.put(pair, new IntDoublePair(estimatedCount, estimatedSectorArea));
                } else {
                    segmentEstimates.put(pair,
                            new IntDoublePair(
                                    estimate.index + estimatedCount,
                                    estimate.weight + estimatedSectorArea));
                }

                // The next segment starts exactly where this one ended, so no sample is counted
                // twice.
                start = end;
            }
        }
        return segmentEstimates;
    }

    /**
     * Returns whether the given interval container contains the sample.
     *
     * <p>
     * @param schools The interval container
     * @param sample The sample
     * <p>
     * @return Whether any of the intervals contains the sample.
     */
    private static boolean containsSample(Map<PingInterval, School> schools, PingRef sample) {
        // Linear scan over every school interval; the result is true as soon as one contains the
        // ping.
        for (PingInterval interval : schools.keySet()) {
            if (interval.containsPing(sample)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Transforms a ping into pelagic values keyed by their range and angle
     * bin indices.
     *
     * <p>
     * @param config The configuration for this prombe process, holding the
     * configured depth, range and beam limits.
     * @param deltaRange The range bin size.
     * @param deltaTheta The angle bin size in radians.
     * @param intervals Schools by their ping intervals. Only beams used by
     * these schools are considered.
     * @param ping The ping that is to be processed.
     * @param bounds The sector bounds from which the radial segments are
     * generated.
     * <p>
     * @return The values summed by the range and angle segment index of the
     * resulting bin.
     */
    private Map<IndexPair, PingSample> computeCells(
            PrombeGridConfig config,
            float deltaRange,
            float deltaTheta,
            Map<PingInterval, School> intervals,
            Ping ping,
            SectorBounds bounds) {

        // Cells are keyed by range bin number and angle bin number, and are shared by all beams of
        // this ping that fall into the same angle bin.
        Map<IndexPair, PingSample> pelagicBins = new HashMap<>();

        // beam calibration for the beam angles and beamwidths
        BeamCalibration calibration
                = (BeamCalibration) ping.getMetadata()
                        .get(BeamCalibration.class);

        if (calibration == null) {
            return pelagicBins;
        }

        Map<PingBeams, Map<AcousticCategory, Float>> usedBeams = new HashMap<>();

        boolean containsSchool = false;

        // Reference map that covers each present beam from sample 0 to sample count plus offset,
        // used to test whether a school mask reaches outside it.
        PingBeams allBeams = new PingBeams(ping);
        for (int b = 1; b <= calibration.getBeamCount(); b++) {
            BeamData beamData = ping.getBeam(b);
            if (beamData != null) {
                allBeams
                        .beamAt(beamData.getIndex())
                        .setRange(0, beamData.getSampleCount() + beamData.getSampleOffset());
            }
        }

        // check for each interval if it intersects the ping
        for (Map.Entry<PingInterval, School> iv : intervals.entrySet()) {
            if (iv.getKey().containsPing(ping.getRef())) {
                School school = iv.getValue();

                // gather the beams that was used for this interval
                PingBeams usedLocalBeams = school.getMask().getPingBeams().get(ping.getRef());
                if (usedLocalBeams == null) {
                    continue;
                }

                // The school's mask is merged into a copy of the full map; if the result no longer
                // matches the full map, the school is recorded in results.
                PingBeams b = allBeams.copy();
                b.merge(usedLocalBeams);
                if (!containsAll(b, allBeams)) {
                    results.add(school);
                }

                // excluded by applied beam masks
                if (usedLocalBeams.isEmpty()) {
                    continue;
                }

                containsSchool = true;
                // Each school contributes its beam mask together with the category weights of its
                // series.
                usedBeams.put(usedLocalBeams, iv.getValue().getSeries().getCategoryWeights());

            }
        }

        // return directly if we don't have a school intersecting the ping
        if (!containsSchool) {
            // Pings whose schools have no mask or only empty masks yield no cells.
            return pelagicBins;
        }

        // sv data beams
        BeamData svBeamData = ping.getSvBeam();
        // Values are read per beam below, but the sv beam supplies the geometry and the sample
        // spacing for the segment estimates.
        if (svBeamData == null || ping.getChannels().isEmpty()) {
            return pelagicBins;
        }

        // The per-beam range and depth limits decide which samples of a segment count, separately
        // from the school masks.
        PingBeams beamMap = buildRangeMap(ping, config);
        Beam template = Transform.newBeam(calibration, svBeamData);
        // Segment estimates are computed once per ping and reused for every beam and bin below.
        Map<IndexPair, IntDoublePair> segmentEstimates = computeSegments(bounds, config, calibration, template, svBeamData.getSampleSpacing(), svBeamData.getTransducerDepth());

        // for each beam
        for (int b = 1; b <= calibration.getBeamCount(); b++) {

            BeamData beamData = ping.getBeam(b);
            if (beamData == null) {
                continue;
            }

            SampleRanges currentRange
                    = beamMap.beamAt(beamData.getIndex());

            // beam exlcuded by the range filter
            if (currentRange.isEmpty()) {
                continue;
            }

            List<CategoryWeight> currentLocalBeams = new ArrayList<>();

            // use all diffrent beams that were considered in this beam
            for (Map.Entry<PingBeams, Map<AcousticCategory, Float>> entry : usedBeams.entrySet()) {
                SampleRanges localBeam = entry.getKey().getBeam(beamData.getIndex());
                if (localBeam == null) {
                    continue;
                }
                currentLocalBeams.add(new CategoryWeight(localBeam, entry.getValue()));
            }

            WeightChain currentMask = new WeightChain(currentLocalBeams);

            // Segments use this beam's own sample spacing and offset, so beams with different
            // spacing still map onto the same range bins.
            Map<Range<Integer>, Integer> beamSegments = buildSegmentMap(
                    deltaRange,
                    beamData.getSampleSpacing(),
                    beamData.getSampleOffset(),
                    beamData.getSampleCount(),
                    bounds);

            int angleIndex = computeAngleBin(beamData.getIndex(), calibration, deltaTheta);
            float[] beamSamples = beamData.getValues();
            float factor = beamData.getFactor();

            for (Map.Entry<Range<Integer>, Integer> e : beamSegments.entrySet()) {

                int rangeDepth = e.getValue();
                IndexPair key = new IndexPair(rangeDepth, angleIndex);

                // A bin is created only for keys whose estimate has a nonzero count; samples in
                // other bins are dropped for this ping.
                boolean created = false;
                PingSample bin = pelagicBins.get(key);
                if (bin == null) {
                    created = true;
                    IntDoublePair thisEstimate = segmentEstimates.get(key);
                    int binWeight = thisEstimate != null ? thisEstimate.index : 0;
                    if (binWeight == 0) {
                        continue;
                    }
                    bin = new PingSample(binWeight, segmentEstimates.get(key).weight);
                }
                Range<Integer> rs = e.getKey();
                // Samples in the segment that also lie within the beam's allowed range are applied
                // through every school mask with the beam's scaling factor.
                for (int s = rs.start; s < rs.end; s++) {
                    if (currentRange.contains(s)) {
                        currentMask.applyAll(bin, beamSamples[s], s, factor);
                    }
                }
                // A new bin is stored only after it has been filled; existing bins are mutable and
                // were updated in place.
                if (created) {
                    pelagicBins.put(key, bin);
                }
            }
        }

        return pelagicBins;
    }

    /**
     * Area of an annular sector: angle times (outer squared minus inner squared) over 2, so 0.1
     * rad from 10 m to 20 m gives 0.1 * 300 / 2 = 15.
     */
    private static double computeSectorArea(double minRange, double maxRange, double angleRange) {
        return angleRange * (maxRange * maxRange - minRange * minRange) / 2.0;
    }

    /**
     * Returns whether the first range map matches the latter.
     *
     * <p>
     * @param a The first range map.
     * @param b The latter range map.
     * <p>
     * @return Returns whether the first range map matches the latter.
     */
    private static boolean containsAll(PingBeams a, PingBeams b) {
        return a.matches(b);
    }

    /**
     * Builds an observation, one scatter object, one Scatter2D header and the per-bin and total
     * data rows for a sub-interval. The rows all share the survey key, the object number and the
     * observation date and time taken from the first ping of the sub-interval.
     */
    private ScatterRecord createScatterRecord(ProcessingContext ctx, Survey s, int platformID, no.torteno.prombe.lsss.engine.database.SectorBounds bounds, float ipc) {
        ScatterRecord record = new ScatterRecord();

        // the storable scatter data.
        ScatterObject2DPK objectKey = new ScatterObject2DPK(s.getCompId().getNation(), s.getCompId().getPlatform(), s.getCompId().getSurvey(), Type2D.PROMBE_DATA_2D.getCode(), platformID);
        PingRef start = ctx.getRange().start;
        DbDateTime dateTime = new DbDateTime(start.getTime());
        // The observation is keyed by the date and time of the sub-interval's first ping.
        Observation ob = ScatterObservations.createObservation(
                new ObservationPK(s.getCompId().getNation(), s.getCompId().getPlatform(), s.getCompId().getSurvey(), dateTime.getDate(), dateTime.getTime(), ObservationType.SCATTERED_FISH_DATA_2D.getCode()),
                dataSource,
                start);
        record.getObservations().add(ob);
        ScatterObject2D scatterObject = new ScatterObject2D(objectKey, 0, 0, ob.getCompId().getObservationType(), 0, null, null, null);
        record.getScatterObjects().put(platformID, scatterObject);

        Scatter2DPK message2D = new Scatter2DPK(s.getCompId().getNation(), s.getCompId().getPlatform(), s.getCompId().getSurvey(), Type2D.PROMBE_DATA_2D.getCode(), scatterObject.getCompId().getObject2D(), ob.getCompId().getObservationDate(), ob.getCompId().getObservationTime(), ScatterType.PELAGIC_2D.getCode());
        Scatter2D ec = new Scatter2D(message2D);
        ec.setObservationType(ob.getCompId().getObservationType());

        // extent of the processed interval
        ec.setDuration((int) ctx.getPingDuration());
        // Measured extents are stored first; the switch below replaces the one that matches the
        // spacing mode with the configured spacing.
        ec.setDistanceInterval((float) ctx.getPingDistance());
        ec.setPingCount(ctx.getRange().getPingCount());

        // With PINGS spacing of 10, for example, the stored ping count is 10 whatever the measured
        // count was.
        switch (spacingMode) {
            case PINGS:
                ec.setPingCount((int) spacing);
                break;
            case DISTANCE:
                ec.setDistanceInterval((float) (spacing));
                break;
            case TIME:
                ec.setDuration((int) (spacing));
                break;
        }

        ec.setRangeDelta(ctx.getMinDepth());
        ec.setThetaDelta(ctx.getAngle());

        // considered sector bounds
        ec.setRangeMin(bounds.minRange);
        ec.setRangeMax(bounds.maxRange);
        ec.setUpperInterpretationDepth(bounds.minValue);
        ec.setLowerInterpretationDepth(bounds.maxValue);
        ec.setThetaMin(bounds.startAngle);
        ec.setThetaMax(bounds.endAngle);
        ec.setTransducerDepth(bounds.meanDepth);

        // The float is truncated to an int before it is narrowed to a short.
        ec.setQuality((short) (int) ipc);

        ec.setThresholdMin(ctx.getMaxDepth());
        ec.setThresholdMax(ctx.getDepthSpan());

        record.getScatters().add(ec);

        // pelagic values
        ScatterStats root = new ScatterStats();
        // Holds only the total map, so addScatterData writes the totals from root under row 0 and
        // column 0.
        List<Map<IndexPair, ScatterStats>> binLists = new ArrayList<>();
        Map<IndexPair, ScatterStats> total = new HashMap<>();
        total.put(new IndexPair(0, 0), root);
        binLists.add(total);
        float meanPctSv = 0f;
        int valuedBins = 0;
        float minFreq = Float.MAX_VALUE;
        float maxFreq = -Float.MAX_VALUE;

        for (Map.Entry<IndexPair, ScatterStats> e : ctx.getStatsByKey().entrySet()) {

            IndexPair key = e.getKey();
            ScatterStats bin = e.getValue();

            // collect some statistics for metadata
            if (bin.getSampleCount() > 0) {
                meanPctSv += bin.getMeanSample();
                valuedBins++;
            }
            // Minimum and maximum cover only bins with pings; with none they keep their float
            // sentinels.
            if (bin.getPingCount() > 0) {
                minFreq = Math.min(minFreq, bin.getMeanValue());
                maxFreq = Math.max(maxFreq, bin.getMeanValue());
            }

            // totals the bin is added to
            List<ScatterStats> rsv = new ArrayList<>();
            // Root is the only total a bin is added to.
            rsv.add(root);

            int bm = bin.getMeanValue();

            // add the bin to the totals
            for (ScatterStats cb : rsv) {

                // acc bin total counts
                cb.pingCount += bin.pingCount;

                // acc bin values
                cb.sumValue += bin.sumValue;

                cb.totalCount += bin.totalCount;
                cb.totalDistance += bin.totalDistance;

            }

            for (Map.Entry<Integer, Float> pe : bin.getNormalizedValues().entrySet()) {

                Integer cat = pe.getKey();

                // Only bins with enough pings emit per-category rows, and only those rows add into
                // root's per-category totals.
                if (e.getValue().pingCount > minSampleCount) {
                    // create the actual scatter data
                    ScatterData2DPK binKey = new ScatterData2DPK(
                            s.getCompId().getNation(),
                            s.getCompId().getPlatform(),
                            s.getCompId().getSurvey(),
                            Type2D.PROMBE_DATA_2D.getCode(),
                            scatterObject.getCompId().getObject2D(),
                            ec.getCompId().getScatterType2D(),
                            ob.getCompId().getObservationDate(),
                            ob.getCompId().getObservationTime(),
                            cat,
                            e.getKey().row,
                            e.getKey().column);
                    ScatterData2D bData = new ScatterData2D(binKey, bm, pe.getValue());
                    // add values to the bin
                    record.getScatterData().add(bData);

                    // add values to the collection
                    float val = pe.getValue() * bin.totalCount;
                    for (ScatterStats cb : rsv) {
                        addEntry(cb, cat, val);
                    }
                }
            }
        }

        // set mean database ping values
        ec.setPctSv(valuedBins == 0 ? 0 : meanPctSv / valuedBins);
        ec.setFrequencyMin(minFreq);
        ec.setFrequencyMax(maxFreq);

        // water column integration
        float sv = 0;
        // The processor's own acoustic category is left out of the water-column sum.
        int acousticCategory = this.acousticCategory.getCompId().getAcousticCategory();
        for (Map.Entry<Integer, Float> e : root.valuesByKey.entrySet()) {
            if (e.getKey() == acousticCategory) {
                continue;
            }
            sv += e.getValue() / root.totalCount;
        }
        ec.setSv(sv);

        for (Map<IndexPair, ScatterStats> bins : binLists) {
            addScatterData(record, bins, s, ob, scatterObject);
        }

        return record;
    }

    /**
     * Writes one row per category for each bin in the map, storing the category sum divided by the
     * bin's totalCount after DbFloats conversion and the bin's mean value as its count.
     */
    private static void addScatterData(ScatterRecord record, Map<IndexPair, ScatterStats> values, Survey s, Observation ob, ScatterObject2D scatterObject) {
        for (Map.Entry<IndexPair, ScatterStats> av : values.entrySet()) {

            // bin position and count
            IndexPair key = av.getKey();
            int binCount = av.getValue().getMeanValue();

            for (Map.Entry<Integer, Float> pe : av.getValue().valuesByKey.entrySet()) {
                ScatterData2DPK binKey = new ScatterData2DPK(
                        s.getCompId().getNation(),
                        s.getCompId().getPlatform(),
                        s.getCompId().getSurvey(),
                        Type2D.PROMBE_DATA_2D.getCode(),
                        scatterObject.getCompId().getObject2D(),
                        ScatterType.PELAGIC_2D.getCode(),
                        ob.getCompId().getObservationDate(),
                        ob.getCompId().getObservationTime(),
                        pe.getKey(),
                        key.row,
                        key.column);
                float val = pe.getValue() / av.getValue().totalCount;
                ScatterData2D bData = new ScatterData2D(
                        binKey,
                        binCount,
                        DbFloats.toStorable(val));
                record.getScatterData().add(bData);
            }

        }
    }

    private static ScatterStats getOrCreateCell(Map<IndexPair, ScatterStats> source, IndexPair key) {
        ScatterStats bin = source.get(key);
        if (bin == null) {
            bin = new ScatterStats();
            source.put(key, bin);
        }
        return bin;
    }

    /**
     * Adds val to the running total of the category, starting from 0 for a category seen for the
     * first time.
     */
    private static void addEntry(ScatterStats target, int binKey, float val) {
        Float value = target.valuesByKey.get(binKey);
        if (value == null) {
            value = 0f;
        }
        target.valuesByKey.put(binKey, val + value);
    }

}
