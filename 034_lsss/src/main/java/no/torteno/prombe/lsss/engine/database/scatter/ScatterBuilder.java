/*
 * Turns school detections in sonar pings into stored two-dimensional scatter grids, one for each
 * whole interval of a requested ping range. The constructor cuts the range into intervals of a
 * fixed size along the chosen ping mapping. It keeps those not yet stored and not overlapping the
 * exclusion layer, and records status flags. storeScatters then walks each kept interval's pings
 * and bins the echo samples covered by overlapping schools into range-by-angle cells, limited by
 * the depth and beam settings and weighted by ping length. Per interval it writes one record of
 * observation, scatter and per-cell rows. The constructor fixes pingOffset and the interval list,
 * which every later call reads.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.QualitySetting;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.datetime.ObservationDateTime;
import no.torteno.lsss.layers.DataLayer;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.data.PrombeGridSettings;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.ObservationMapper;
import no.torteno.prombe.lsss.engine.database.ScatterRecord;
import no.torteno.prombe.lsss.engine.database.ScatterStorage;
import no.torteno.prombe.lsss.engine.database.tables.DataSet2D;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.lsss.database.tables.ObservationType;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2DPK;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2DPK;
import no.torteno.prombe.lsss.engine.core.BeamRay;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.geometry.BeamTracing;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.tools.database.DbValues;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;
import no.torteno.tools.range.IntRange;

import org.hibernate.Session;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are bound to one ping range and interval size; the kept intervals, status flags and
 * counters belong to that range.
 */
public final class ScatterBuilder {

    private static final int PING_STEP = 1;

    private final PingRange interval;
    private final PingMapping intervalType;
    private final double intervalSize;
    private final LsssContext context;
    private final DataFileSet dataSource;
    private final SchoolCollection scatterSource;
    private final DataLayer exclusionFilter;
    private final ScatterStorage storage;
    private final PrombeGridSettings settings;
    /**
     * Filled once by the constructor; storeScatters processes the intervals in this order, each
     * ascending and one interval long.
     */
    private final List<PingRange> intervals;
    /**
     * Flags only accumulate; nothing clears them, so several can hold at once, e.g. stored and
     * unstored intervals side by side.
     */
    private final Set<IntervalStatus> issues = EnumSet.noneOf(IntervalStatus.class);
    /**
     * Number of whole intervals before the lower bound; an interval index i stands for the mapping
     * position (i + pingOffset) * intervalSize. It stays 0 when the requested range is empty.
     */
    private int pingOffset;
    /**
     * Counts every ping slot visited by storeScatters, including excluded pings and pings of
     * intervals later dropped, and is never reset between calls.
     */
    private int pingsProcessed;
    /**
     * Schools whose mask, in some ping, covered samples outside that ping's stored channel
     * samples.
     */
    private final Set<School> updatedScatters = new HashSet<>();

    public ScatterBuilder(PrombeEngine pe, PingRange pr, PingMapping type, double size) {
        interval = pr;
        intervalType = type;
        intervalSize = size;
        context = pe.getHost();
        dataSource = pe.getSession().getDataSet();
        scatterSource = pe.getSchoolRegistry();
        exclusionFilter = pe.getSession().getLayer();
        storage = pe.getScatterStorage();
        settings = pe.getSettingsStore();
        // Must come after the assignments above, because it reads interval, the mapping, the data
        // set, storage and the exclusion layer, and sets pingOffset.
        intervals = collectUnstoredIntervals();
    }

    /**
     * Builds a per-beam sample mask honouring the beam, range and depth limits of the settings.
     * Without a sector grid every beam stays as new BeamSet leaves it.
     */
    private static BeamSet buildRangeMap(Ping ping, PrombeGridSettings ps) {
        BeamSet result = new BeamSet(ping);
        SectorGrid sectorGrid = ping.get(SectorGrid.class);
        if (sectorGrid == null) {
            return result;
        }
        final int nrBeams = sectorGrid.getSectorCount();
        for (int beam = 1; beam <= nrBeams; ++beam) {
            ChannelData channel = ping.getChannel(beam);
            if (channel == null) {
                continue;
            }
            // Beams outside the configured beam limits keep no masked samples.
            if (!isInPingRange(beam, ps)) {
                continue;
            }
            BeamRay rb = EngineGeometry.createBeam(sectorGrid, channel);
            // Range limits in metres become sample indices of this channel; a missing limit means
            // from sample 0 or to the end.
            int iMin = ps.minRange.getValue()
                    .map(channel::getSampleIndex)
                    .orElse(0);
            int iMax = ps.maxRange.getValue()
                    .map(channel::getSampleIndex)
                    .orElse(Integer.MAX_VALUE);
            final int first = iMin;
            final int last = iMax;
            boolean within = false;
            boolean beforeMin = true;
            // Narrows [iMin, iMax] to the first run of samples whose depth lies in the depth
            // limits. Example with limits 10..50 and depths 5, 8, 12, …, 48, 55 at samples 0..11:
            // iMin follows outside samples to 1, iMax stops at 11, where the run ends.
            for (int si = first; si <= last; ++si) {
                // Negative indices can come from a range limit before the channel's first stored
                // sample.
                if (si < 0) {
                    continue;
                }
                if (si >= channel.getSampleCount()) {
                    break;
                }
                float depth = rb.offsetAtSample(si);
                // Seeds the state from the first valid sample so that a beam starting inside the
                // depth band keeps its original iMin.
                if (beforeMin) {
                    beforeMin = false;
                    within = isWithin(depth,
                            (float) ps.minDepth.getValue().orElse(Float.NEGATIVE_INFINITY),
                            (float) ps.maxDepth.getValue().orElse(Float.POSITIVE_INFINITY));
                }
                boolean curr = isWithin(depth,
                        (float) ps.minDepth.getValue().orElse(Float.NEGATIVE_INFINITY),
                        (float) ps.maxDepth.getValue().orElse(Float.POSITIVE_INFINITY));
                // Still before the band: move both ends forward so that a later entry starts here.
                if (!curr && !within) {
                    iMin = si;
                    iMax = si;
                }
                // Leaving the band ends the scan; any later run inside the limits is ignored.
                if (!curr && within) {
                    iMax = si;
                    within = false;
                    break;
                }
                within = curr;
            }
            // The scan ended inside the band, so the run extends to the range limit or the
            // channel's end.
            if (within) {
                iMax = Math.min(last, channel.getSampleCount());
            }
            // Clamp to the stored samples; a beam that never enters the band ends with iMin equal
            // to iMax.
            iMin = Math.max(iMin, 0);
            iMax = Math.min(iMax, channel.getSampleCount());
            result.getBeam(beam).maskRange(iMin, iMax);
        }
        return result;
    }

    /**
     * Missing beam limits default to the int extremes, so no limit applies on that side.
     */
    private static boolean isInPingRange(int beam, PrombeGridSettings ps) {
        return beam >= ps.minBeam.getValue()
                .orElse(Integer.MIN_VALUE)
                && beam <= ps.maxBeam.getValue()
                        .orElse(Integer.MAX_VALUE);
    }

    /**
     * Half-open test: a value equal to min is outside and one equal to max is inside.
     */
    private static boolean isWithin(float r, float min, float max) {
        return r > min && r <= max;
    }

    public int getPingsProcessed() {
        return pingsProcessed;
    }

    public Set<School> getUpdatedScatters() {
        return updatedScatters;
    }

    /**
     * Finds the interval indices, relative to pingOffset, of the first and last boundaries inside
     * the requested range. Example with size 100, lower at position 250 and upper at 730:
     * pingOffset 2, first is floor(0.5) = 0, whose ping at 200 lies before the lower bound, so
     * first becomes 1; last is ceil(5.3) = 6 at 800, past the upper bound, so last becomes 5. The
     * range 1..5 gives four whole intervals from 300 to 700.
     */
    private IntRange computeIndexRange() {
        if (interval.isEmpty()) {
            return new IntRange(0, 0);
        }
        pingOffset = (int) Math.floor(
                intervalType.positionOf(interval.lower) / intervalSize);
        int first = (int) Math.floor(
                toFractionalIndex(interval.lower));
        PingIndex firstPing = positionAt(first);
        // A boundary whose ping is missing or falls before the lower ping number moves one
        // interval inward, so partial intervals are dropped.
        if (firstPing == null || firstPing.getPingNumber() < interval.lower.getPingNumber()) {
            ++first;
        }
        int last = (int) Math.ceil(
                toFractionalIndex(interval.upper));
        PingIndex lastPing = positionAt(last);
        if (lastPing == null || lastPing.getPingNumber() > interval.upper.getPingNumber()) {
            --last;
        }
        // Fewer than two boundaries means no whole interval fits; the empty range 0..0 triggers
        // the NO_COMPLETE_INTERVALS flag.
        if (first >= last) {
            return new IntRange(0, 0);
        }
        return new IntRange(first, last);
    }

    public List<PingRange> getIntervals() {
        return intervals;
    }

    public Set<IntervalStatus> getIssues() {
        return issues;
    }

    /**
     * Each pair of neighbouring boundaries becomes one candidate interval. Candidates already in
     * the interval table are flagged as stored, and those overlapping the exclusion layer as
     * excluded; the rest are returned.
     */
    private List<PingRange> collectUnstoredIntervals() {
        final IntRange range = computeIndexRange();
        final List<PingRange> result = new ArrayList<>();
        final PingIndex[] startEnd = new PingIndex[2];

        if (range.start >= range.end) {
            issues.add(IntervalStatus.NO_COMPLETE_INTERVALS);
        }
        // The loop stops at end - 1 because each step also reads boundary i + 1.
        for (int i = range.start; i < range.end; ++i) {
            startEnd[0] = positionAt(i);
            startEnd[1] = positionAt(i + 1);
            // A boundary with no containing ping in the data set drops both intervals that share
            // it.
            if (startEnd[0] != null && startEnd[1] != null) {
                final PingRange pr = PingRange.ofUnsorted(startEnd[0], startEnd[1]);
                if (!pr.isEmpty()) {
                    // The storage check comes first, so an interval that is both stored and
                    // excluded raises only INTERVALS_STORED.
                    if (!storage.getIntervalTable().isFree(pr)) {
                        issues.add(IntervalStatus.INTERVALS_STORED);
                    } else if (exclusionFilter.overlaps(pr)) {
                        issues.add(IntervalStatus.INTERVALS_EXCLUDED);
                    } else {
                        result.add(pr);
                    }
                }
            }
        }
        if (!result.isEmpty()) {
            issues.add(IntervalStatus.UNSTORED_INTERVALS);
        }
        return result;
    }

    /**
     * Returns the ping containing the mapping position of boundary i, or null where the data set
     * has none.
     */
    @Nullable
    private PingIndex positionAt(int i) {
        return dataSource.getContainingPingIndex((i + pingOffset) * intervalSize,
                intervalType);
    }

    /**
     * Inverse of positionAt: the position of a ping in interval units, minus pingOffset, so 250
     * with size 100 and offset 2 gives 0.5.
     */
    private double toFractionalIndex(PingIndex f) {
        return intervalType.positionOf(f) / intervalSize - pingOffset;
    }

    /**
     * Maps sample index intervals of a beam to the range cell index they
     * belong to.
     */
    private static Map<IntRange, Integer> computeRangeSegments(float rangeDelta,
            boolean nativeRange, float sampleDistance, int offset, int sampleCount,
            GridConfig cfg) {
        // Samples per range cell; each range cell index is one-based, and cell k spans the
        // distance (k - 1) to k times rangeDelta.
        float scaleRatio = rangeDelta / sampleDistance;
        int rangeIndex = (int) Math
                .floor(cfg.rangeMin / rangeDelta) + 1;
        // In native range mode every sample is its own cell, counted from rangeMin in sample
        // units.
        if (nativeRange) {
            scaleRatio = 1f;
            rangeIndex = (int) Math.floor(cfg.rangeMin / sampleDistance) + 1;
        }
        // Sample indices are relative to the channel's first stored sample, hence the subtraction
        // of offset. The first segment never starts before rangeMin.
        int previousBin = Math.max(0, (int) Math.ceil(cfg.rangeMin / sampleDistance) - offset);
        // Example: rangeDelta 1, sampleDistance 0.25 (ratio 4), rangeMin 2.5 and offset 0 give
        // rangeIndex 3 and bin max(8, 10) = 10, so cell 3 gets only samples 10..11. Cells 4, 5, …
        // follow in steps of four; with 30 samples, cell 8 gets 28..29 and the loop stops at cell
        // 9.
        int bin = Math.max((int) Math.ceil(
                (rangeIndex - 1) * scaleRatio) - offset,
                previousBin);
        Map<IntRange, Integer> result = new HashMap<>();
        // Runs one cell past the last whole cell so a partial tail gets its samples. Clamping at
        // the sample count then makes trailing runs empty,
        // and the nextBin != bin check skips those.
        while (rangeIndex * scaleRatio < sampleCount + scaleRatio) {
            int nextBin = (int) Math.ceil(
                    rangeIndex * scaleRatio) - offset;
            nextBin = Math.clamp(nextBin, 0,
                    sampleCount);
            if (nextBin != bin) {
                IntRange interval = new IntRange(bin, nextBin);
                result.put(interval, rangeIndex);
                bin = nextBin;
            }
            ++rangeIndex;
        }
        return result;
    }

    /**
     * In native mode the beam number is the angle index. Otherwise the angle, taken relative to
     * 270 degrees, is split into sectorSize steps starting at index 1: with 5-degree steps, 272.5
     * gives 1 and 260 gives -1.
     */
    private static int angleIndex(int beam, SectorGrid sectorGrid, float sectorSize, boolean nativeTheta) {
        return nativeTheta ? beam : (int) Math.floor(
                Math.toRadians(
                        sectorGrid.getAngle(beam) - 270)
                / sectorSize) + 1;
    }

    /**
     * Adds one ping's cell values into the interval totals, weighted by that ping's length; cells
     * seen for the first time get a new accumulator.
     */
    private static void accumulate(Map<CellKey, CellAccumulator> target, Map<CellKey, CellValues> source,
            double pingLength) {
        for (Map.Entry<CellKey, CellValues> e : source.entrySet()) {
            CellAccumulator row = target.get(e.getKey());
            if (row == null) {
                row = new CellAccumulator();
                target.put(e.getKey(), row);
            }
            row.add(e.getValue(), pingLength);
        }
    }

    /**
     * For each unstored interval, averages the scatter of the schools overlapping it over
     * all non-excluded pings. Each ping is weighted by its length to the next ping, and one record
     * is written per interval. Does nothing without beam geometry.
     */
    public void storeScatters(Survey survey, QualitySetting qualitySetting,
            ProgressMonitor monitor) {
        // Scatter cells depend on beam geometry, so without a data-set sector grid nothing is
        // stored and no ping is counted.
        SectorGrid sectorGrid = dataSource.getMetadata(SectorGrid.class);
        if (sectorGrid == null) {
            return;
        }
        final float rangeDelta = this.settings.deltaRange.getValue().floatValue();
        final boolean nativeRange = this.settings.useNativeRange.getValue().booleanValue();
        final float deltaTheta = this.settings.deltaTheta.getValue().floatValue();
        // Angle cell width in radians, since angleIndex divides a radian angle by it.
        float sectorSize = (float) Math.toRadians(deltaTheta);
        final boolean nativeTheta = this.settings.useNativeTheta.getValue();
        final int referenceFrequency = context.getConfiguration().getScatterSettings().getReferenceFrequency();
        // The label lets a ping with a changed native sample distance abandon the whole interval.
        ranges: for (PingRange pr : intervals) {
            // Fresh per interval, so a sample distance only has to stay constant within one
            // interval.
            NativeSampleDistance nativeDistance = new NativeSampleDistance();
            List<GridConfig> config = new ArrayList<>();
            // A TreeMap keeps the cells in CellKey order for the record built later.
            Map<CellKey, CellAccumulator> result = new TreeMap<>();
            List<School> schools = scatterSource.getSchools().stream()
                    .filter(school -> pr.overlaps(school.getPeriod()))
                    .toList();
            // Keyed by school period; when two schools have equal periods only the later one
            // stays.
            Map<PingRange, School> schoolsByPeriod = new HashMap<>();
            // The extremes of the sv ranges of all overlapping schools; with no schools they stay
            // at the float extremes.
            float thresholdMin = Float.MAX_VALUE;
            float thresholdMax = -Float.MAX_VALUE;
            for (School school : schools) {
                schoolsByPeriod.put(school.getPeriod(), school);
                thresholdMin = Math.min(thresholdMin, school.getParameters().sv.toRange().lo);
                thresholdMax = Math.max(thresholdMax, school.getParameters().sv.toRange().hi);
            }
            // Sum of ping lengths over all non-excluded pings, including those without schools. It
            // is the denominator that turns the weighted cell sums into averages, so pings without
            // schools count as zero scatter.
            double pingsProcessed = 0;
            for (PingIndex pingIndex : dataSource.slotsIn(pr)) {
                PingIndex nextPingIndex = dataSource.next(pingIndex);
                // Excluded pings add nothing to the cells or to the denominator.
                if (!exclusionFilter.isExcluded(pingIndex)) {
                    double pingLength = intervalType.lengthBetween(pingIndex, nextPingIndex);
                    // Pings outside every school period are not loaded but still count toward the
                    // denominator.
                    if (containsPosition(schoolsByPeriod, pingIndex)) {
                        Ping ping = dataSource.getPing(pingIndex);
                        if (ping.getFirstChannelData() != null) {
                            if (nativeRange && !nativeDistance.accept(ping.getFirstChannelData().getSampleDistance())) {
                                Log.LOGGER.log(Level.WARNING, "The native sample distance varies over the pings. Skipping ping range " + pr);
                                // Nothing of this interval is stored.
                                continue ranges;
                            }
                            // One grid configuration per contributing ping; they are combined once
                            // the interval's pings are done.
                            GridConfig cfg = GridConfig.fromPing(ping,
                                    this.settings);
                            config.add(cfg);
                            Map<CellKey, CellValues> cellData = computeCells(rangeDelta,
                                    nativeRange, sectorSize, nativeTheta, schoolsByPeriod,
                                    ping, cfg);
                            accumulate(result, cellData, pingLength);
                        }
                    }
                    pingsProcessed += pingLength;
                }
                // Cancellation ends the call at once; intervals already finished stay stored and
                // the current one is not written.
                ++this.pingsProcessed;
                if (monitor.isCancelled()) {
                    return;
                }
            }
            // Turns the length-weighted sums into averages over the interval's processed length.
            for (CellAccumulator item : result.values()) {
                item.normalize(pingsProcessed);
            }
            float rangeBin = (nativeRange) ? nativeDistance.distance : rangeDelta;
            // In native angle mode the stored angle step is the mean beam width over the limited
            // beams. Example: beams 1..64 spanning 160 degrees give 2.5 degrees. angleIndex
            // ignores sectorSize in this mode, so the overwrite only changes the stored grid.
            if (nativeTheta) {
                final int minBeamInSettings = settings.minBeam.getValue().orElse(Integer.MIN_VALUE);
                final int minBeam = Math.max(minBeamInSettings, 1);
                final int maxBeamInSettings = settings.maxBeam.getValue().orElse(Integer.MAX_VALUE);
                final int maxBeam = Math.min(maxBeamInSettings, sectorGrid.getSectorCount());
                final float step = (sectorGrid.getUpperEdge(maxBeam) - sectorGrid.getLowerEdge(minBeam))
                        / ((maxBeam - minBeam) + 1);
                sectorSize = (float) Math.toRadians(step);
            }
            ScatterGrid row = new ScatterGrid(result, pr, rangeBin, sectorSize, thresholdMin, thresholdMax);
            GridConfig cfg = GridConfig.combine(config);
            // When no ping contributed, the configuration comes from the interval's first ping so
            // that the record still holds grid limits.
            if (cfg.isEmpty()) {
                Ping firstPing = dataSource.getPing(pr.lower);
                cfg = GridConfig.fromPing(firstPing, settings);
            }
            // Each interval is written in its own database session task, one after another.
            SessionTask task = storage.getIntervalTable().createTask(buildScatterRecord(row, survey,
                    referenceFrequency, cfg, qualitySetting));
            context.getDatabase().getSessionRunner().run((Session session) -> task.execute(session));
        }
    }

    /**
     * Counts, per range cell and angle index, the reference-beam samples and the sector area that
     * fall inside the depth limits.
     */
    private static Map<CellKey, CellCoverage> computeCellIntervals(GridConfig gridConfig,
            PrombeGridSettings ps, SectorGrid sectorGrid, BeamRay rb, float sampleDistance) {
        final boolean nativeRange = ps.useNativeRange.getValue();
        final float rangeDelta = ps.deltaRange.getValue().floatValue();
        final boolean nativeTheta = ps.useNativeTheta.getValue();
        final float deltaTheta = ps.deltaTheta.getValue().floatValue();
        final float sectorSize = (float) Math.toRadians(deltaTheta);
        final float rangeMin = gridConfig.rangeMin;
        final float rangeMax = gridConfig.rangeMax;
        final float minDepth = gridConfig.upperDepth;
        final float maxDepth = gridConfig.lowerDepth;
        FloatInterval theta = FloatInterval.of(gridConfig.thetaMin,
                gridConfig.thetaMax);
        // Samples per range cell; offset and top bound the sample positions to rangeMin and
        // rangeMax.
        float fromToScaling = rangeDelta / sampleDistance;
        final int offset = (int) Math.ceil(rangeMin / sampleDistance);
        // last bin
        final int top = (int) (rangeMax / sampleDistance);
        int fromBin = (int) Math
                .floor(rangeMin / rangeDelta) + 1;
        int toBin = (int) Math
                .floor(rangeMax / rangeDelta) + 1;
        if (nativeRange) {
            fromBin = (int) Math
                    .floor(rangeMin / sampleDistance) + 1;
            toBin = (int) Math
                    .floor(rangeMax / sampleDistance) + 1;
            fromToScaling = 1f;
        }
        Map<CellKey, CellCoverage> result = new HashMap<>();
        for (int beamIndex = 1; beamIndex <= sectorGrid.getSectorCount(); ++beamIndex) {
            double angle = sectorGrid.getAngle(beamIndex) - 270;
            double area = Math.toRadians(sectorGrid.getWidth(beamIndex));
            int ai = angleIndex(beamIndex, sectorGrid, sectorSize, nativeTheta);

            if (!theta.containsClosed((float) angle)) {
                continue;
            }
            int previousBin = Math.max(
                    (int) Math.ceil((fromBin - 1) * fromToScaling), offset);
            // Each cell covers the sample span previousBin..nextBin, and the depths r1 and r2 at
            // its two ends decide how much of it lies within the depth limits.
            for (int i = fromBin; i <= toBin; ++i) {
                final CellKey curr = new CellKey(i, ai);
                int nextBin = Math.min((int) Math.ceil(
                        i * fromToScaling), top);
                float r1 = rb.offsetAtDistance(sampleDistance * previousBin);
                float r2 = rb.offsetAtDistance(sampleDistance * nextBin);
                final double toArea;
                final int count;
                // Sample counts use the same half-open depth test as the range map.
                if (isWithin(r1, minDepth, maxDepth) && isWithin(r2, minDepth, maxDepth)) {
                    // both ends within the depth interval
                    count = nextBin - previousBin;
                    toArea = sectorArea(previousBin
                            * sampleDistance, nextBin * sampleDistance, area);
                } else if (!isWithin(r1, minDepth, maxDepth) && isWithin(r2, minDepth, maxDepth)) {
                    // Only the deep end is inside, so the inside share is scaled by depth.
                    // Example: span 40..44, r1 9, r2 11, minDepth 10 gives q 0.5 and count 2, with
                    // the area taken from sample 42 to 44.
                    if (r1 <= minDepth) {
                        float q = (r2 - minDepth)
                                / Math.abs(r2 - r1);
                        count = (int) Math.ceil((nextBin - previousBin) * q);
                        toArea = sectorArea((nextBin - count)
                                * sampleDistance, nextBin * sampleDistance,
                                area);
                    } else {
                        // maxDepth in pingRange.
                        float q = (maxDepth - r2)
                                / Math.abs(r2 - r1);
                        count = (int) Math.ceil((nextBin - previousBin) * q);
                        toArea = sectorArea((nextBin - count)
                                * sampleDistance, nextBin * sampleDistance,
                                area);
                    }
                } else if (isWithin(r1, minDepth, maxDepth) && !isWithin(r2, minDepth, maxDepth)) {
                    // Only the start is inside, so the count and area run from previousBin
                    // outward.
                    if (r2 <= minDepth) {
                        float q = (r1 - minDepth)
                                / Math.abs(r2 - r1);
                        count = (int) Math.ceil((nextBin - previousBin) * q);
                        toArea = sectorArea(previousBin
                                * sampleDistance, (previousBin
                                + count)
                                * sampleDistance, area);
                    } else {
                        // maxDepth in pingRange.
                        float q = (maxDepth - r1)
                                / Math.abs(r2 - r1);
                        count = (int) Math.ceil((nextBin - previousBin) * q);
                        toArea = sectorArea(previousBin
                                * sampleDistance, (previousBin
                                + count)
                                * sampleDistance, area);
                    }
                } else {
                    count = 0;
                    toArea = 0;
                }
                // The next cell starts where this one ended, so each sample position is counted
                // once per beam.
                previousBin = nextBin;
                CellCoverage elem = result.get(curr);
                if (elem == null) {
                    result.put(curr, new CellCoverage(count, toArea));
                } else {
                    result.put(curr, new CellCoverage(elem.getCount()
                            + count, elem.getArea() + toArea));
                }
            }
        }
        return result;
    }

    /**
     * Linear scan over the school periods; true when any period contains the ping.
     */
    private static boolean containsPosition(Map<PingRange, School> schoolsByPeriod,
            PingIndex f) {
        for (PingRange pr : schoolsByPeriod.keySet()) {
            if (pr.contains(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes one ping's cell values from the samples that lie in an overlapping school's mask
     * and pass the range map. Cells are keyed by range index and angle index, and empty results
     * come back as an immutable empty map.
     */
    private Map<CellKey, CellValues> computeCells(float rangeDelta,
            boolean nativeRange, float sectorSize, boolean nativeTheta,
            Map<PingRange, School> schoolsByPeriod, Ping ping,
            GridConfig gridConfig) {
        SectorGrid sectorGrid = ping.get(SectorGrid.class);
        if (sectorGrid == null) {
            return Map.of();
        }

        Map<BeamSet, Map<Integer, Double>> scatters = new HashMap<>();
        boolean found = false;
        // The cover marks every stored sample of every channel, counted from sample zero up to the
        // channel's end.
        BeamSet cover = new BeamSet(ping);
        // create cover region
        final int nrBeams = sectorGrid.getSectorCount();
        for (int i = 1; i <= nrBeams; ++i) {
            ChannelData channel = ping.getChannel(i);
            if (channel == null) {
                continue;
            }
            SampleMask bb = cover.getBeam(channel.getChannel());
            bb.maskRange(0, channel.getSampleCount() + channel.getFirstSampleIndex());
        }
        for (Map.Entry<PingRange, School> e : schoolsByPeriod.entrySet()) {
            if (!e.getKey().contains(ping.getPingIndex())) {
                continue;
            }
            School school = e.getValue();
            BeamSet coveredBeams = school.getMask().getEntries().get(ping.getPingIndex());
            if (coveredBeams == null) {
                continue;
            }
            // Merging a school mask into a copy of the cover changes it only when the mask reaches
            // samples outside the cover; such schools go to updatedScatters.
            BeamSet swap = cover.copy();
            swap.mergeFrom(coveredBeams);
            boolean ok = swap.sameAs(cover);
            if (!ok) {
                updatedScatters.add(school);
            }
            // Empty masks still take part in the check above, but add no scatter.
            if (coveredBeams.isEmpty()) {
                continue;
            }
            found = true;
            // Each school mask is paired with the school's fraction map, which the profile uses
            // for the samples in that mask.
            scatters.put(coveredBeams, school.getAttributes().getFractions());
        }
        if (!found) {
            return Map.of();
        }
        ChannelData firstChannel = ping.getFirstChannelData();
        if (firstChannel == null) {
            return Map.of();
        }
        // range (m)
        BeamSet rangeMap = buildRangeMap(ping, this.settings);
        BeamRay rb = EngineGeometry.createBeam(sectorGrid, firstChannel);
        final float sampleDistance = firstChannel.getSampleDistance();

        // Coverage is computed once per ping and shared by all beams.
        Map<CellKey, CellCoverage> coverage = computeCellIntervals(gridConfig,
                this.settings, sectorGrid, rb, sampleDistance);
        Map<CellKey, CellValues> result = new HashMap<>();
        for (int beamIndex = 1; beamIndex <= nrBeams; ++beamIndex) {
            ChannelData channel = ping.getChannel(beamIndex);
            if (channel == null) {
                continue;
            }
            // The range map holds the beam, range and depth limits; a beam with nothing left is
            // skipped.
            SampleMask filtered = rangeMap.getBeam(channel.getChannel());
            if (filtered.isEmpty()) {
                continue;
            }
            List<ProfileEntry> entries = new ArrayList<>();
            for (Map.Entry<BeamSet, Map<Integer, Double>> e : scatters.entrySet()) {
                SampleMask mask = e.getKey().findBeam(channel.getChannel());
                if (mask != null) {
                    entries.add(new ProfileEntry(mask, e.getValue()));
                }
            }
            ScatterProfile profile = new ScatterProfile(entries);
            Map<IntRange, Integer> ranges
                    = computeRangeSegments(rangeDelta, nativeRange,
                            channel.getSampleDistance(), channel.getFirstSampleIndex(),
                            channel.getSampleCount(), gridConfig);
            // ai (angle index)
            int ai = angleIndex(channel.getChannel(), sectorGrid, sectorSize, nativeTheta);
            final float[] cc = channel.getValues();
            float timeSlotsPerScan = channel.getTimeSlotsPerScan();
            // Within one channel each segment has its own range index, so a cell is filled from
            // one segment per beam, while beams with the same angle index share a cell.
            for (Map.Entry<IntRange, Integer> entry : ranges.entrySet()) {
                // Accumulate the scatter values
                final int rangeIndex = entry.getValue();
                CellKey curr = new CellKey(rangeIndex, ai);
                CellValues target = result.get(curr);
                boolean newEntry = false;
                final IntRange rg = entry.getKey();
                // A cell is created only when the coverage holds a nonzero sample count for it;
                // otherwise its samples are dropped.
                if (target == null) {
                    newEntry = true;
                    // depth intervals corresponding to the current range
                    CellCoverage elem = coverage.get(curr);
                    // Null if not exists
                    int count = elem != null ? elem.getCount() : 0;
                    if (count != 0) {
                        target = new CellValues(count, coverage.get(curr).getArea());
                    } else {
                        continue;
                    }
                }
                // Only samples that pass the range map go into the profile, which assigns them
                // through the school masks.
                for (int i = rg.start; i < rg.end; ++i) {
                    if (filtered.isSet(i)) {
                        profile.add(target, cc[i], i, timeSlotsPerScan);
                    }
                }
                if (newEntry) {
                    result.put(curr, target);
                }
            }
        }
        return result;
    }

    /**
     * Area of an annular sector between radii r1 and r2 with angle sectorSize in radians: 0.1 rad
     * from 10 to 12 gives 0.05 * 44 = 2.2.
     */
    private static double sectorArea(double r1, double r2, double sectorSize) {
        return (sectorSize * (r2 * r2 - r1 * r1)) / 2.0d;
    }

    /**
     * Builds the full record for one interval: an observation stamped with the first ping's time,
     * one scatter object for the reference frequency, one Scatter2D row with grid, threshold and
     * bottom data, then per-cell rows and one row for the merged cell 0,0.
     */
    private ScatterRecord buildScatterRecord(ScatterGrid grid,
            Survey survey, int referenceFrequency, GridConfig gridConfig,
            QualitySetting qualitySetting) {
        ScatterRecord result = new ScatterRecord();
        final ScatterObject2DPK soPK = new ScatterObject2DPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                DataSet2D.PROMBE_DATA_2D.getCode(),
                referenceFrequency);
        final Ping firstPing = dataSource.getPing(grid.getPingRange().lower);
        final ObservationDateTime dateTime = new ObservationDateTime(
                firstPing.getTimeMillis());
        // Write Observation row
        Observation o = ObservationMapper.toObservation(
                new ObservationPK(survey.getCompId()
                        .getNation(), survey.getCompId().getPlatform(), survey.getCompId().getSurvey(), dateTime
                        .getDate(), dateTime.getTime(), ObservationType.SCATTERED_FISH_DATA_2D.getCode()),
                dataSource, firstPing);
        result.getObservations().add(o);
        // Write ScatterObject2D row
        ScatterObject2D scatterObject2D = new ScatterObject2D(soPK,
                0,
                0,
                o.getCompId().getObservationType(),
                0, null, null, null
        );
        result.getObjects().put(referenceFrequency, scatterObject2D);
        // write Scatter2D row
        Scatter2D s2d = createScatter2D(survey, o, scatterObject2D, grid);
        // set grid configuration
        s2d.setRangeMin(gridConfig.rangeMin);
        s2d.setRangeMax(gridConfig.rangeMax);
        s2d.setUpperInterpretationDepth(gridConfig.upperDepth);
        s2d.setLowerInterpretationDepth(gridConfig.lowerDepth);
        s2d.setThetaMin(gridConfig.thetaMin);
        s2d.setThetaMax(gridConfig.thetaMax);
        s2d.setTransducerDepth(gridConfig.transducerDepth);
        s2d.setQuality(qualitySetting.quality);
        s2d.setThresholdMin(grid.getThresholdMin());
        s2d.setThresholdMax(grid.getThresholdMax());
        // Bottom depths are traced over all pings of the interval, not only those with schools.
        FloatInterval bottomDepths = computeBottomDepth(grid.getPingRange());
        s2d.setBottomDepthMin(bottomDepths.lo);
        s2d.setBottomDepthMax(bottomDepths.hi);
        result.getScatters().add(s2d);
        // create the accumulation cell

        CellAccumulator merged = new CellAccumulator();
        List<Map<CellKey, CellAccumulator>> sets = new ArrayList<>();
        Map<CellKey, CellAccumulator> m2d = new HashMap<>();
        m2d.put(new CellKey(0, 0), merged);
        sets.add(m2d);
        double sv = 0;
        int svContrib = 0;
        float minFreq = Float.MAX_VALUE;
        float maxFreq = -Float.MAX_VALUE;
        // Add scatter records
        for (Map.Entry<CellKey, CellAccumulator> e : grid.getCells().entrySet()) {
            final CellKey imd = e.getKey();
            final CellAccumulator value = e.getValue();
            // pctSv is averaged over the cells with positive weight only.
            if (value.getWeight() > 0) {
                sv += value.getPctSv();
                ++svContrib;
            }
            int frequency = (int) Math.round(value.getFrequency());
            // The frequency limits come from cells with samples; with none they stay at the float
            // extremes.
            if (value.getCount() > 0) {
                minFreq = Math.min(minFreq, frequency);
                maxFreq = Math.max(maxFreq, frequency);
            }
            final List<CellAccumulator> imdCells = new ArrayList<>();
            // The list holds only the merged cell, so each cell's totals and values are added
            // there.
            imdCells.add(merged);
            for (CellAccumulator cell : imdCells) {
                cell.count += value.count;
                cell.frequency += value.frequency;
                cell.weight += value.weight;
                cell.pctSv += value.pctSv;
            }
            for (Map.Entry<Integer, Double> e2 : value.getValues().entrySet()) {
                final Integer f = e2.getKey();
                // Cells with one sample or none get no per-cell rows and add nothing to the merged
                // values, though their weight still enters merged.weight.
                if (e.getValue().count > 1) {
                    // Persist only if enough samples
                    ScatterData2DPK sc2DPK = createPK(survey,
                            o,
                            scatterObject2D,
                            s2d.getCompId().getScatterType2D(),
                            f, e.getKey().getRangeIndex(),
                            e.getKey().getThetaIndex());
                    ScatterData2D data2D = new ScatterData2D(sc2DPK, frequency,
                            e2.getValue().floatValue());
                    result.getScatterData().add(data2D);
                    // Scaling by weight lets the merged value become a weighted mean. Example:
                    // cells of weight 2 and 1 with values 0.5 and 0.8 give 1.8, and 1.8 / 3 = 0.6.
                    double sz = e2.getValue() * value.weight;
                    // fill consolidated field
                    for (CellAccumulator cell : imdCells) {
                        addToEntry(cell, f, sz);
                    }
                }
            }
        }
        // Add SV
        s2d.setPctSv(svContrib == 0 ? 0
                : (float) (sv / svContrib));
        s2d.setFrequencyMin(minFreq);
        s2d.setFrequencyMax(maxFreq);

        sv = 0;
        // Key 0 is left out of the total Sv, which sums every other scatter key's weighted mean.
        for (Map.Entry<Integer, Double> e : merged.values.entrySet()) {
            if (e.getKey() == 0) {
                continue;
            }
            sv += e.getValue() / merged.weight;
        }
        s2d.setSv((float) sv);
        // sets holds only the merged map, written under cell 0,0.
        for (Map<CellKey, CellAccumulator> m : sets) {
            addScatterData(result, m, survey, o, scatterObject2D);
        }
        return result;
    }

    /**
     * Computes the range of bottom depths over the pings in the given ping
     * range.
     *
     * @param pr a ping range
     * @return the minimum and maximum bottom depth
     */
    private FloatInterval computeBottomDepth(PingRange pr) {
        final FloatRangeBuilder res = new FloatRangeBuilder();
        SectorGrid sectorGrid = dataSource.getMetadata(SectorGrid.class);
        if (sectorGrid != null) {
            dataSource.slotsIn(pr).forEach((pingIndex) -> {
                Ping ping = dataSource.getPing(pingIndex);
                Bottom bottom = ping.get(Bottom.class);
                if (bottom == null) {
                    return;
                }
                final int nrBeams = sectorGrid.getSectorCount();
                for (int i = 1; i < nrBeams; ++i) {
                    // bottom ranges are indexed from zero while beams are numbered from one.
                    float bottomRange = bottom.getRanges()[i - 1];
                    float[] beams = new float[]{
                        sectorGrid.getLowerEdge(i), sectorGrid.getUpperEdge(i)
                    };
                    for (float angle : beams) {
                        Vector3 rp = BeamTracing.intersectBottom(ping,
                                Geometry.polarToVector2(bottomRange, Math.toRadians(angle)));
                        // Edges whose ray misses the bottom are left out.
                        if (rp != null) {
                            res.include(-rp.getZ());
                        }
                    }
                }
            });
        }
        return res.toInterval();
    }

    /**
     * Adds a ScatterData2D row for each scatter type of each cell.
     */
    private static void addScatterData(ScatterRecord result,
            Map<CellKey, CellAccumulator> sourceData, Survey survey,
            Observation o, ScatterObject2D sourceId
    ) {
        for (Map.Entry<CellKey, CellAccumulator> e : sourceData.entrySet()) {
            CellKey imd = e.getKey();
            int frequency = (int) Math.round(e.getValue().getFrequency());
            for (Map.Entry<Integer, Double> e2 : e.getValue().values.entrySet()) {
                ScatterData2DPK sc2DPK = createPK(survey,
                        o,
                        sourceId,
                        Habitat2D.PELAGIC_2D.getCode(),
                        e2.getKey(),
                        imd.getRangeIndex(),
                        imd.getThetaIndex());
                double value = e2.getValue() / e.getValue().weight;
                ScatterData2D data2D = new ScatterData2D(sc2DPK, frequency,
                        DbValues.toFloat(value));
                result.getScatterData().add(data2D);
            }
        }
    }

    /**
     * Starts from the duration, distance and ping count measured over the grid's ping range. The
     * switch then puts the nominal interval size in place of the dimension the intervals were cut
     * along, truncating it for pings and time.
     */
    private Scatter2D createScatter2D(Survey survey, Observation o,
            ScatterObject2D so, ScatterGrid source) {
        final Scatter2DPK pk = new Scatter2DPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                DataSet2D.PROMBE_DATA_2D.getCode(),
                so.getCompId().getObject2D(),
                o.getCompId().getObservationDate(),
                o.getCompId().getObservationTime(),
                Habitat2D.PELAGIC_2D.getCode());
        Scatter2D result = new Scatter2D(pk);
        result.setObservationType(o.getCompId().getObservationType());
        result.setDuration((int) source.getDuration());
        result.setDistanceInterval((float) source.getDistance());
        result.setPingCount(source.getPingRange().length());
        switch (intervalType) {
            case PINGS:
                result.setPingCount((int) intervalSize);
                break;
            case DISTANCE:
                result.setDistanceInterval((float) intervalSize);
                break;
            case TIME:
                result.setDuration((int) intervalSize);
                break;
        }
        result.setRangeDelta(source.getRangeDelta());
        result.setThetaDelta(source.getThetaDelta());
        return result;
    }

    /**
     * Composite key of one ScatterData2D row: survey key, data set, object, scatter type 2D,
     * observation date and time, scatter type and cell indices.
     */
    private static ScatterData2DPK createPK(Survey survey,
            Observation o, ScatterObject2D so, int scatterType2D, int scatterType,
            int rangeIndex, int thetaIndex) {
        return new ScatterData2DPK(
                survey.getCompId().getNation(),
                survey.getCompId().getPlatform(),
                survey.getCompId().getSurvey(),
                DataSet2D.PROMBE_DATA_2D.getCode(),
                so.getCompId().getObject2D(),
                (short) scatterType2D,
                o.getCompId().getObservationDate(),
                o.getCompId().getObservationTime(),
                scatterType,
                rangeIndex,
                thetaIndex);
    }

    /**
     * Get an entry from the accumulator or create a new one.
     */
    private static CellAccumulator getOrCreateCell(Map<CellKey, CellAccumulator> accumulator, CellKey key) {
        CellAccumulator value = accumulator.get(key);
        if (value == null) {
            value = new CellAccumulator();
            accumulator.put(key, value);
        }
        return value;
    }

    /**
     * Adds value to the key's running total, starting from zero on the first call for a key.
     */
    private static void addToEntry(CellAccumulator accumulator, int key, double value) {
        Double bucket = accumulator.values.get(key);
        if (bucket == null) {
            bucket = 0d;
        }
        accumulator.values.put(key, bucket + value);
    }
}
