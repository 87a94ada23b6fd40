/*
 * Splits a ping range into intervals of fixed length in a PingMapping unit and keeps those the
 * RegrowController does not hold that touch no excluded ping. For each kept interval it builds
 * gridded scatter from the schools that cover its pings. The constructor finds the intervals at
 * once, setting pingOffset and the status flags. writeScatter then walks each interval ping by
 * ping: collectLayers sums masked samples into SortKey cells, accumulate weights them by ping
 * length, and buildScatterRecord turns the cells into rows with marginal sums, saved with the
 * interval's school records in one session.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.source.EchogramSource;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.datetime.ObservationDateTime;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.QualitySetting;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.engine.database.ObservationFactory;
import no.torteno.promus.lsss.engine.database.ScatterBatch;
import no.torteno.promus.lsss.engine.database.RegrowController;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.engine.database.ObservationRecords;
import no.torteno.promus.lsss.engine.database.SchoolRecordBuilder;
import no.torteno.tools.database.session.SessionTask;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.model.SampleStats;
import no.torteno.promus.model.ScatterMath;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.Range2;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.Span;
import no.torteno.tools.time.NtTime;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the scatter of the schools for each unstored ping interval of a range and stores it.
 */
class IntervalSummaryStore {

    private final PingRange range;
    private final PingMapping distanceMap; // how the interval length is measured (pings, distance or duration).
    /**
     * The length of one interval in the distanceMap unit; interval boundaries fall at whole
     * multiples of it.
     */
    private final double pingSpacing;
    private final DataFileSet pings;
    /**
     * Both processing sets are used only as echogram sources for building the school records.
     */
    private final DataFileSet processingDefault;
    private final DataFileSet processingGrow;
    private final GrowthSession schoolSession;
    private final DataFileLabels exclusions;
    /**
     * Fixed at construction; writeScatter iterates these intervals, not range.
     */
    private final List<PingRange> pingRanges;
    /**
     * Describes what the interval search found; several flags can be set together.
     */
    private final Set<IntervalStatus> statusFlags = EnumSet.noneOf(IntervalStatus.class);
    private final LsssContext sessionSource;
    /**
     * The number of whole intervals between measure 0 and the range start, set in
     * computeIndexRange so that local indices start at 0.
     */
    private int pingOffset;
    /**
     * Null for the store the facade builds.
     */
    private final AcousticCategory acousticCategory;
    /**
     * Never reset, so repeated writeScatter calls keep adding to it.
     */
    private int pingCount;
    /**
     * A TreeSet in natural order, so a school is kept once under its compareTo, however many pings
     * reject it.
     */
    private final Set<School> rejectedSchools = new TreeSet<>();

    /**
     * The step between neighbouring indices, used for nudging boundaries and for stepping through
     * samples.
     */
    private static final int UNIT_STEP = 1;
    /**
     * Set only by the facade constructor. store reads it, so store works only on a store made that
     * way.
     */
    private PromusEngine engine;

    IntervalSummaryStore(
        final PingRange range,
        final PingMapping distanceMap, // how the interval length is measured (pings, distance or duration).
        final double pingSpacing,
        final DataFileSet pings,
        final DataFileSet processingDefault,
        final DataFileSet processingGrow,
        final PromusEngine engine,
        final AcousticCategory acousticCategory,
        final RegrowController loader,
        final LsssContext sessionSource
    ) {
        this.range = range;
        this.distanceMap = distanceMap;
        this.pingSpacing = pingSpacing;

        this.pings = pings;
        this.processingDefault = processingDefault;
        this.processingGrow = processingGrow;
        // The schools and the excluded pings are taken from the engine, not from the arguments.
        this.schoolSession = engine.getSchools();
        this.exclusions = engine.getDataFileLabels();
        this.acousticCategory = acousticCategory;
        // This call must stay after distanceMap, pingSpacing, pings and exclusions are
        // assigned, because the search reads them and computeIndexRange sets pingOffset along the
        // way.
        this.pingRanges = findUnstoredIntervals(loader);
        this.sessionSource = sessionSource;
    }

    /**
     * The store as the facade makes it: a range's intervals of the given length in the given
     * unit, over the engine's loaded pings, schools, excluded pings and stored scatter. The
     * engine's store takes no acoustic category of its own.
     */
    IntervalSummaryStore(PromusEngine engine, PingRange range, PingMapping unit, double size) {
        // The same calendar data set serves as the pings and as both processing sets, and the work
        // files serve as the loader.
        this(range, unit, size, engine.getDepthEngine().getCalendar(), engine.getDepthEngine().getCalendar(),
                engine.getDepthEngine().getCalendar(), engine, null, engine.getPingRangeController().getWorkFiles(),
                engine.getLsss());
        // Assigned after this(...) returns, so engine is still null while the delegate constructor
        // searches for intervals; that search does not read it.
        this.engine = engine;
    }

    List<PingRange> getIntervals() {
        return getPingRanges();
    }

    Set<IntervalStatus> getStatuses() {
        return getStatusFlags();
    }

    int getCount() {
        return getPingCount();
    }

    Set<School> getSchools() {
        return getRejectedSchools();
    }

    /**
     * Builds and stores each interval's scatter for the survey, written with the quality's code.
     */
    void store(Survey survey, QualitySetting quality, ProgressMonitor monitor) {
        // The quality value is later cut to a short in buildScatterRecord, and the exporter serves
        // as the summary manager that saves the school records.
        writeScatter(engine.getGridConf(), engine.getSettings(), survey, engine.getLsss(), engine.getSchools(),
                engine.getDataFileLabels(), monitor, engine.getPingRangeController().getWorkFiles(), engine.getPingRangeController().getExporter(),
                quality.quality);
    }

    int getPingCount() {
        return pingCount;
    }

    Set<School> getRejectedSchools() {
        return rejectedSchools;
    }

    /**
     * The range of ping indices that are required to cover the range of this
     * set of samples.
     */
    private Range2<Integer> computeIndexRange() {
        // An empty range leaves pingOffset at 0.
        if (range.isEmpty()) {
            return new Span<>(0, 0);
        }
        // pingOffset must be set before toPingIndex and getPingAt are used, since both shift by
        // it. Example: a start measure of 1050 with a spacing of 100 gives an offset of 10, so
        // local index 0 maps back to measure 1000.
        pingOffset = (int) Math.floor(distanceMap.positionOf(range.lower) / pingSpacing);
        // With pingOffset just set from the same ping, toPingIndex(range.lower) always lies in [0,
        // 1), so start is 0 before the check below.
        int start = (int) Math.floor(toPingIndex(range.lower));
        {
            // Only whole intervals inside the range are used.
            final PingIndex ping = getPingAt(start);
            // In the example above, the start converts to 0.5 and floors to 0. The ping at measure
            // 1000 lies before the start, so counting begins at index 1. A missing ping is handled
            // the same way.
            if (ping == null || ping.getTime() < range.lower.getTime()) {
                start += UNIT_STEP;
            }
        }
        // An end measure of 1420 converts to 4.2 and ceils to 5. The ping at 1500 lies past the
        // end, so the last boundary becomes 4. That leaves the three intervals 1100–1200,
        // 1200–1300 and 1300–1400.
        int end = (int) Math.ceil(toPingIndex(range.upper));
        {
            final PingIndex ping = getPingAt(end);
            // The boundaries were located by measure, but this check compares times.
            if (ping == null || ping.getTime() > range.upper.getTime()) {
                end -= UNIT_STEP;
            }
        }
        // Fewer than two boundaries means no complete interval, which is returned as the empty
        // span (0, 0).
        if (start >= end) {
            return new Span<>(0, 0);
        } else {
            return new Span<>(start, end);
        }
    }

    List<PingRange> getPingRanges() {
        return pingRanges;
    }

    Set<IntervalStatus> getStatusFlags() {
        return statusFlags;
    }

    /**
     * The complete intervals of the range that are neither stored nor excluded.
     */
    private List<PingRange> findUnstoredIntervals(final RegrowController loader) {
        final Range2<Integer> indexRange = computeIndexRange();
        final List<PingRange> result = new ArrayList<>();
        // The flag is set and the loop still runs, but with the span (0, 0) it makes no pass.
        if (indexRange.isEmpty()) {
            statusFlags.add(IntervalStatus.NO_COMPLETE_INTERVALS);
        }
        // end is the last boundary index, not the last interval, so the loop stops one short and
        // pairs each index with index + 1. Intervals with a missing boundary ping or no length are
        // skipped without setting a flag.
        for (int index = indexRange.lower; index < indexRange.upper; index++) {
            final PingIndex first = getPingAt(index);
            final PingIndex second = getPingAt(index + 1);
            if (first != null && second != null) {
                // Each interval runs between two neighbouring boundary pings, one spacing apart in
                // the distanceMap unit.
                final PingRange interval = PingRange.ofUnsorted(first, second);
                if (!interval.isEmpty()) {
                    // A stored interval is flagged as stored even if it is also excluded, because
                    // only missing intervals are checked against the exclusions. The flags are
                    // independent, so several can be set at once.
                    if (!loader.isMissing(interval)) {
                        statusFlags.add(IntervalStatus.INTERVALS_STORED);
                    } else if (exclusions.getIntervals().intersects(interval)) {
                        statusFlags.add(IntervalStatus.INTERVALS_EXCLUDED);
                    } else {
                        result.add(interval);
                    }
                }
            }
        }
        if (!result.isEmpty()) {
            statusFlags.add(IntervalStatus.UNSTORED_INTERVALS);
        }
        return result;
    }

    /**
     * Example: with pingOffset 10 and spacing 100, local index 2 asks for the ping at measure
     * 1200.
     */
    @Nullable
    private PingIndex getPingAt(int i) {
        // Returns null when no ping lies at that measure; callers treat this as a missing
        // boundary.
        return pings.getContainingPingIndex((i + pingOffset) * pingSpacing, distanceMap);
    }

    /**
     * The inverse of getPingAt. It gives a fractional local index, which computeIndexRange floors
     * for the start and ceils for the end.
     */
    private double toPingIndex(PingIndex ping) {
        // Example: a ping at measure 1250 with offset 10 and spacing 100 gives 2.5.
        return distanceMap.positionOf(ping) / pingSpacing - pingOffset;
    }

    /**
     * Adds one ping's per-category sums into the running totals, weighted by the ping's interval
     * length, and creates the entry on first use.
     */
    private static void accumulate(Map<SortKey, Accumulator> result, Map<SortKey, Sample> layer, double summationInterval) {
        // Keys missing from the layer leave their totals unchanged. A key seen for the first time
        // gets a new Accumulator before this ping's Sample is added.
        for (Map.Entry<SortKey, Sample> entry : layer.entrySet()) {
            Accumulator data = result.get(entry.getKey());
            if (data == null) {
                data = new Accumulator();
                result.put(entry.getKey(), data);
            }
            Sample datum = entry.getValue();
            data.add(datum, summationInterval);
        }
    }

    /**
     * Builds and stores one scatter record, with its school objects, for each unstored interval.
     * It returns without writing anything when the ping source has no EchoConfiguration. objectNumber is
     * read once, so every interval written by one call gets the same object number.
     */
    void writeScatter(
        final PromusGridConf gridConfig,
        final PromusMiscConf miscConfig,
        final Survey survey,
        final LsssContext context,
        final GrowthSession schoolManager,
        final DataFileLabels exclusions,
        final ProgressMonitor monitor,
        final RegrowController loader,
        final SchoolSummaryManager manager,
        final float quality
    ) {
        // The range cell size for the first interval. With useNativeRange on, it is replaced after
        // each interval by the sample distance latched there.
        float distanceInterval = gridConfig.deltaRange.getFloat();
        // True means the grid follows the native sample distance, which then has to stay the same
        // across all the pings of an interval.
        boolean intervalMissing = gridConfig.useNativeRange.isTrue();

        // The setting is given in degrees and converted to radians here.
        float pitchDelta = (float) (gridConfig.deltaTheta.getFloat() * Math.PI / 180.); // radians
        // With the native setting on, the pitch and roll cell sizes are likewise replaced after
        // each interval, using the source's default angles.
        boolean pitchVaries = gridConfig.useNativeTheta.isTrue();

        float rollDelta = (float) (gridConfig.deltaPhi.getFloat() * Math.PI / 180.); // radians
        boolean rollVaries = gridConfig.useNativePhi.isTrue();

        // Checked once for the whole call; toRangeMap and collectLayers look it up again for each
        // ping.
        final EchoConfiguration source = pings.get(EchoConfiguration.class);
        if (source == null) {
            return;
        }
        // Drawn before the loop, so a number is taken even when there are no intervals to write.
        final int objectNumber = context.getDatabase().getObjectNumbers().next();
        // The label lets a varying sample distance abandon the current interval and go straight to
        // the next one, so nothing of that interval is saved.
        intervals: for (final PingRange span: pingRanges) {
            // Remembers the native sample distance of the first ping, to detect changes over the ping range.
            final FloatLatch intervalMemory = new FloatLatch();
            final List<IntervalSummary> boundsList = new ArrayList<>();
            // Sorted by SortKey, and filled over all the interval's pings before being scaled and
            // turned into a segment.
            final Map<SortKey, Accumulator> pingScatter = new TreeMap<>();
            // Find the schools in this ping range, their ranges and the depth interval they span.
            final List<School> schools = schoolSession.findSchoolsAt(span);
            final Map<PingRange, School> ranges = new HashMap<>();
            // These stay at their sentinel values when the interval holds no schools.
            float firstDepth = Float.MAX_VALUE;
            float lastDepth = -Float.MAX_VALUE;

            for (School school : schools) {
                // Keyed by extent, so a later school whose extent equals an earlier key replaces
                // it in the map.
                ranges.put(school.getDataSet().getExtent(), school);
                // Depth limits come from each school's settings, not from its samples. Example:
                // schools set to 10–40 and 25–60 give 10 and 60.
                firstDepth = Math.min(firstDepth, school.getSettings().depth.minimum.getFloat());
                lastDepth = Math.max(lastDepth, school.getSettings().depth.maximum.getFloat());
            }
            float pingLength = 0f;
            // For every ping in the ping range:
            for (PingIndex ping : pings.slotsIn(span)) {
                // next is taken before the exclusion check but is used only for the length of a
                // non-excluded ping.
                PingIndex next = pings.next(ping);
                if (exclusions.isExcluded(ping.getPingNumber())) {
                    // Excluded pings add nothing to the scatter.
                } else {
                    // Measured from this ping to the next, in the unit of distanceMap.
                    final double sampleInterval = distanceMap.lengthBetween(ping, next);
                    // Pings outside every school's extent are never read.
                    if (containsPing(ranges, ping)) {
                        final Ping record = pings.getPing(ping);
                        // The layer may be null.
                        if (record.getLayer() != null) {
                            // matchOrSet runs only when intervalMissing is on. The first ping's
                            // distance is latched there, and a later ping with a different
                            // distance ends the interval, while intervals saved earlier stay
                            // stored.
                            if (intervalMissing && !intervalMemory.matchOrSet(record.getLayer().getDistance())) {
                                Log.log(Level.WARNING, "The native sample distance varies over the pings. Skipping ping range " + span, null);
                                continue intervals;
                            }

                            // Each contributing ping adds its own bounds, and these are averaged
                            // after the loop.
                            final IntervalSummary bounds = IntervalSummary.create(record, gridConfig, miscConfig);
                            boundsList.add(bounds);

                            final Map<SortKey, Sample> pingSamples = collectLayers(
                               gridConfig, distanceInterval, intervalMissing,
                               pitchDelta, pitchVaries,
                               rollDelta, rollVaries,
                               ranges,
                               record,
                               bounds,
                               miscConfig
                            );
                            // Weighted by this ping's length to the next ping.
                            accumulate(pingScatter, pingSamples, sampleInterval);
                        }
                    }
                    // Non-excluded pings count toward the length even when no school covers them,
                    // so the scatter is scaled over the whole non-excluded interval.
                    pingLength += sampleInterval;
                }

                // Counts every ping visited, including excluded ones.
                this.pingCount++;
                // Cancelling returns before this interval is saved; intervals saved earlier stay
                // stored.
                if (monitor.isCancelled()) {
                    return;
                }
            }
            // Every cell gets the same total, the interval's length over its non-excluded pings.
            // Example: pings of length 1, 2 and 3 with the one of length 2 excluded give 4.
            scaleBy(pingScatter, pingLength);
            // These variables live outside the interval loop, so once replaced here, the
            // replacement is also passed to collectLayers for every later interval.
            if (intervalMissing) {
                // If no ping was latched in this interval, the latch still holds its default 0,
                // and that value is carried into later intervals.
                distanceInterval = intervalMemory.value;
            }
            if (pitchVaries) {
                // The segment built next stores these replaced values, while this interval's
                // samples were already gridded with the values in force before the replacement.
                pitchDelta = source.getDefaultTheta();
            }
            if (rollVaries) {
                rollDelta = source.getDefaultPhi();
            }
            final SchoolSegment segment = new SchoolSegment(pingScatter, span, distanceInterval, pitchDelta, rollDelta, firstDepth, lastDepth);
            IntervalSummary localBounds = IntervalSummary.average(boundsList);
            if (localBounds.isEmpty()) {
                // Without any bounds from the schools, use those of the first ping.
                Ping record = pings.getPing(span.start);
                localBounds = IntervalSummary.create(record, gridConfig, miscConfig);
            }
            // Built as a pelagic record, keyed by the time of the interval's first ping.
            final ScatterBatch scatter = buildScatterRecord(segment, survey, objectNumber, localBounds, quality);

            // The school records cover the same span and are built from the raw echogram and both
            // processing echograms.
            final ObservationRecords schoolRecords = new SchoolRecordBuilder(span, schoolManager).buildRecords(
                sessionSource,
                survey,
                EchogramSource.of(pings),
                EchogramSource.of(processingDefault),
                EchogramSource.of(processingGrow),
                manager
            );
            // Both saves are prepared first and then run in one executor call, so the scatter and
            // its schools are written in the same session, scatter first.
            final SessionTask scatterAction = loader.prepareSave(scatter);
            final SessionTask schoolsAction = manager.saveSummary(schoolRecords);
            sessionSource.getDatabase().getSessionRunner().run(session -> {
                scatterAction.execute(session);
                schoolsAction.execute(session);
            });
        }
    }

    /**
     * Sets the scale of every category to the summed interval length of the non-excluded pings.
     */
    private static void scaleBy(Map<SortKey, Accumulator>pingScatter, float length) {
        // Overwrites any total set earlier; it is called once per interval, after all its pings.
        for (Map.Entry<SortKey, Accumulator> entry : pingScatter.entrySet()) {
            entry.getValue().setTotal(length);
        }
    }

    /**
     * True when any school range contains the ping; this is a linear scan over the interval's
     * schools.
     */
    private static boolean containsPing(final Map<PingRange, School> ranges, final PingIndex ping) {
        for (final PingRange other: ranges.keySet()) {
            if (other.contains(ping)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a per-layer mask of the samples that lie within the configured range, fan and depth
     * limits. Layers whose fan index is outside the limits get no range. Only the first contiguous
     * run of samples inside the depth interval is kept.
     */
    private static PingMaskSet toRangeMap(final Ping ping, final PromusGridConf config) {
        final PingMaskSet result = new PingMaskSet(ping);
        final EchoConfiguration source = ping.getSource().get(EchoConfiguration.class);
        if (source == null) {
            return result;
        }
        for (final ChannelData layer: ping.getLayers()) {
            final int frequencyIndex = layer.getId();
            // The row the echo configuration gives for the layer id is the fan number that is
            // tested against fanLimit.
            if (!isInRange(source.rowOf(frequencyIndex), config)) {
                continue;
            }
            // from and to start as the sample indices of the configured range limits and are then
            // narrowed by depth.
            int from = layer.getIndexOf(config.rangeLimit.minimum.getFloat());
            int to = layer.getIndexOf(config.rangeLimit.maximum.getFloat());
            int start = from;
            int last = to;
            boolean wasTrapped = false;
            boolean first = true;
            // Narrow the sample range to the part whose depth lies inside the configured depth interval.
            for (int i = start; i <= last; i++) {
                // Indices from getIndexOf can fall outside the layer. Those below 0 are skipped,
                // and the scan stops at the sample count.
                if (i < 0) {
                    continue;
                }
                if (i >= layer.getSampleCount()) {
                    break;
                }
                // A sample's depth is the layer offset minus the configuration's z at that
                // sample's distance along the beam, i × the sample distance.
                final float scan = source.getPoint(i * layer.getDistance(), frequencyIndex).z;
                final float depth = -scan + layer.getOffset();
                if (first) {
                    wasTrapped = isBetween(depth, config.depthLimit.minimum.getFloat(), config.depthLimit.maximum.getFloat());
                    first = false;
                }
                // Example: depth limits 10 to 50 and sample depths 5, 12, 30, 55 at indices 0 to
                // 3. The 5 moves both ends to 0, 12 and 30 lie inside, and 55 ends the run with to
                // at 3, giving addRange(0, 3).
                final boolean trapped = isBetween(depth, config.depthLimit.minimum.getFloat(), config.depthLimit.maximum.getFloat());
                // Until a sample has been inside the depth interval, both ends follow the scan, so
                // leading samples outside it are dropped.
                if (!trapped && !wasTrapped) {
                    from = i;
                    to = i;
                }
                // The first sample that leaves the depth interval ends the run and becomes the end
                // of the range.
                if (!trapped && wasTrapped) {
                    to = i;
                    wasTrapped = false;
                    break;
                }
                wasTrapped = trapped;
            }
            // The run lasted to the end of the scan.
            if (wasTrapped) {
                to = Math.min(last, layer.getSampleCount());
            }
            // Clamps the range to the layer's samples.
            from = Math.max(from, 0);
            to = Math.min(to, layer.getSampleCount());
            final ChannelMask map = result.channel(frequencyIndex);
            map.addRange(from, to);
        }
        return result;
    }

    /**
     * Both fan limits are inclusive.
     */
    private static boolean isInRange(final int fan, final PromusGridConf config) {
        // fan is widened to float for the comparison. Example: limits 1 to 2.5 admit fans 1 and 2
        // but not 3.
        return fan >= config.fanLimit.minimum.getFloat() && fan <= config.fanLimit.maximum.getFloat();
    }

    /**
     * The lower limit is exclusive and the upper inclusive, so a depth exactly at min counts as
     * outside.
     */
    private static boolean isBetween(final float x, final float min, final float max) {
        return x > min && x <= max;
    }

    /**
     * Sums the ping's sample values per (range index, theta index, phi index) category, using only
     * samples inside both a school's volume and the configured limits. It returns an empty map
     * when no school covering the ping has a non-empty volume at this time, when the ping has no
     * layer, or when the source has no EchoConfiguration.
     */
    private Map<SortKey, Sample> collectLayers(
        final PromusGridConf config,
        final float distanceInterval,
        final boolean intervalVaries,
        final float pitchDelta,
        final boolean pitchVaries,
        final float rollDelta,
        final boolean rollVaries,
        final Map<PingRange, School> ranges,
        final Ping record,
        final IntervalSummary bounds,
        final PromusMiscConf miscConfig
    ) {
        final Map<SortKey, Sample> data = new HashMap<>();
        // Maps each covering school's sample mask at this ping to the fractions of that school's
        // first correction.
        final Map<PingMaskSet, Map> maps = new HashMap<>();
        // Stays true until some school has a non-empty mask at this ping.
        boolean missing = true;
        final PingMaskSet allPing = new PingMaskSet(record);
        for (ChannelData layer : record.getLayers()) {
            // The reference mask covers every sample of each layer, extra samples included; school
            // volumes are compared against it.
            allPing.channel(layer.getId()).addRange(0, layer.getSampleCount() + layer.getExtraCount());
        }
        for (Map.Entry<PingRange, School> entry : ranges.entrySet()) {
            if (entry.getKey().contains(record.getPingIndex())) {
                final School school = entry.getValue();
                // The school's samples at this ping are looked up by the ping's time; null means
                // the school has none at that time.
                final PingMaskSet frames = school.getDataSet().getPing(new NtDate(NtTime.fromMillis(record.getTimeMillis())));
                if (frames == null) {
                    continue;
                }
                // Schools reaching outside the ping's samples are reported as rejected.
                final PingMaskSet pingMask = new PingMaskSet(allPing);
                // The school is merged into a copy of the full ping, and the check below fails
                // only if the merge reached beyond allPing.
                pingMask.mergeFrom(frames);
                // The school is only recorded as rejected; its volume is still used below.
                if (!sameRanges(pingMask, allPing)) {
                    rejectedSchools.add(school);
                }
                if (!frames.isEmpty()) {
                    maps.put(frames, school.getFirstCorrection().getFractions());
                    missing = false;
                }
            }
        }
        if (missing) {
            return data;
        }
        final ChannelData layer = record.getLayer();
        // The main layer gives the sample distance passed to sampleStats, so a ping without one
        // yields nothing.
        if (layer == null || record.getLayers().isEmpty()) {
            return data;
        }
        // Samples inside the configured range, fan and depth limits.
        final PingMaskSet mask = toRangeMap(record, config);
        final EchoConfiguration source = record.getSource().get(EchoConfiguration.class);
        if (source == null) {
            return data;
        }
        final Map<SortKey, SampleStats> metrics = ScatterMath.sampleStats(bounds, source, layer.getDistance(), distanceInterval, intervalVaries, pitchDelta, pitchVaries, rollDelta, rollVaries);
        for (final ChannelData slice: record.getLayers()) {
            final int frequencyIndex = slice.getId();
            // Layers with no sample inside the configured limits add nothing.
            final ChannelMask rangeMap = mask.findChannel(frequencyIndex);
            if (rangeMap.isEmpty()) {
                continue;
            }
            final List<WeightedDistributor> gridMaps = new ArrayList<>();
            for (Map.Entry<PingMaskSet, Map> entry : maps.entrySet()) {
                // One WeightedDistributor per school mask of this layer, each paired with that
                // school's fractions, chained together for distribute below.
                gridMaps.add(new WeightedDistributor(entry.getKey().findChannel(frequencyIndex), entry.getValue()));
            }
            final DistributorChain rangeMaps = new DistributorChain(gridMaps);
            // Keys are sample index ranges and values are range cell indices, measured from the
            // bounds' minimum range.
            final Map<Range2<Integer>, Integer> indicesToRanges = ScatterMath.rangeIndices(distanceInterval, intervalVaries, slice.getDistance(), slice.getExtraCount(), slice.getSampleCount(), bounds.getRangeMin());
            // The theta and phi cells are fixed per layer, so the samples of one layer differ only
            // in their range cell.
            final int thetaIndex = ScatterMath.thetaIndex(slice.getId(), source, pitchDelta, pitchVaries);
            final int phiIndex = ScatterMath.phiIndex(slice.getId(), source, rollDelta, rollVaries);
            final float[] sliceValues = slice.getValues();
            final float gain = slice.getScale();
            for (Map.Entry<Range2<Integer>, Integer> indexEntry : indicesToRanges.entrySet()) {
                final int index = indexEntry.getValue();
                final SortKey coords = new SortKey(index, thetaIndex, phiIndex);
                Sample accumulation = data.get(coords);
                final Range2<Integer> indexQuery = indexEntry.getKey();
                boolean populated = false;
                // A category is created only on its first range entry, and only when the sample
                // statistics give it a non-zero count. Categories without statistics receive no
                // samples.
                if (accumulation == null) {
                    populated = true;
                    final SampleStats stats = metrics.get(coords);
                    final int metricCount = stats != null ? stats.count : 0;
                    if (metricCount == 0) {
                        continue;
                    }
                    final float metricWeight = metrics.get(coords).weight;
                    accumulation = new Sample(metricCount, metricWeight);
                }
                // The configured mask indexes samples without the extra samples, while school
                // volumes include them, hence the shift by getExtraCount.
                for (int rangeIndex = indexQuery.lower; rangeIndex < indexQuery.upper; rangeIndex += UNIT_STEP) {
                    if (rangeMap.contains(rangeIndex)) {
                        // Only samples inside the configured mask are distributed, each passed
                        // with the layer's scale as its gain.
                        rangeMaps.distribute(accumulation, sliceValues[rangeIndex], rangeIndex + slice.getExtraCount(), gain);
                    }
                }
                // A Sample made in this pass is stored only after its samples are added; one that
                // already existed is in data already.
                if (populated) {
                    data.put(coords, accumulation);
                }
            }
        }
        return data;
    }

    /**
     * True when both pings have the same frequencies and every range of left lies within the
     * matching filter of right. The check runs one way only, so right may cover more.
     */
    private static boolean sameRanges(final PingMaskSet left, final PingMaskSet right) {
        final NavigableMap<Integer, ChannelMask> leftHand = left.activeChannels();
        final NavigableMap<Integer, ChannelMask> rightHand = right.activeChannels();
        // Different numbers of active channels fail at once.
        if (leftHand.size() != rightHand.size()) {
            return false;
        }
        for (final Map.Entry<Integer, ChannelMask> entry: leftHand.entrySet()) {
            final ChannelMask rightMap = rightHand.get(entry.getKey());
            if (rightMap == null) {
                return false;
            }
            final ChannelMask mask = entry.getValue();
            // Works on a copy so that removeAll leaves left's filter unchanged.
            final ChannelMask copy = new ChannelMask(mask.getFirstIndex());
            // The ranges come as pairs of start and end.
            final int[] towers = mask.getRanges().toArray();
            int idx = 0;
            // The array must have an even length; an odd one would index past its end.
            while (idx < towers.length) {
                // Example: ranges [0, 5, 8, 12] are rebuilt as the pairs (0, 5) and (8, 12).
                copy.addRange(towers[idx++], towers[idx++]);
            }
            // Anything left after removing right's samples lies outside right, which makes the
            // check fail.
            copy.removeAll(rightMap);
            if (!copy.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Assembles the observation, scatter object, scatter record and scatter data for one interval,
     * plus marginal sums over the grid.
     */
    private ScatterBatch buildScatterRecord(
        final SchoolSegment segment,
        final Survey survey,
        final int objectNumber,
        final IntervalSummary bounds,
        final float quality
    ) {
        final ScatterBatch batch = new ScatterBatch();
        // The object number comes from writeScatter and is the same for every interval of one
        // call.
        final ScatterObject3DPK pk = new ScatterObject3DPK(
            survey.getCompId().getNation(),
            survey.getCompId().getPlatform(),
            survey.getCompId().getSurvey(),
            objectNumber
        );
        final PingIndex firstPing = segment.getSpan().lower;
        // The observation is keyed by the timestamp of the interval's first ping.
        final ObservationDateTime timeKey = new ObservationDateTime(firstPing.getTime());
        // The key is the survey, the date and time of the first ping, and the scattered-fish data
        // type code.
        final Observation observation = ObservationFactory.createObservation(new ObservationPK(
            survey.getCompId().getNation(),
            survey.getCompId().getPlatform(),
            survey.getCompId().getSurvey(),
            timeKey.getDate(),
            timeKey.getTime(),
            PromusDataType.PROMUS_SCATTERED_FISH_DATA.getCode()
        ), pings, firstPing);
        batch.getObservations().add(observation);
        // Only the key and the observation type carry values; every other field is 0 or null.
        final ScatterObject3D scatterObject = new ScatterObject3D(
            pk,
            0,
            0,
            observation.getCompId().getObservationType(),
            0,
            null,
            null,
            null,
            null
        );
        batch.getScatterObjectMap().put(objectNumber, scatterObject);

        // The record reuses the observation's date and time, so the record, its object and its
        // data rows all share one time key.
        final Scatter3DPK scatterPk = new Scatter3DPK(
            survey.getCompId().getNation(),
            survey.getCompId().getPlatform(),
            survey.getCompId().getSurvey(),
            scatterObject.getCompId().getObject3D(),
            observation.getCompId().getObservationDate(),
            observation.getCompId().getObservationTime(),
            SchoolType.PELAGIC.getCode()
        );
        final Scatter3D scatter = new Scatter3D(scatterPk);
        scatter.setObservationType(observation.getCompId().getObservationType());

        // Measured defaults taken from the segment; the switch below overwrites one of them.
        scatter.setDuration((int) segment.getStep());
        scatter.setDistanceInterval((float) segment.getRatio());
        scatter.setPingCount(segment.getSpan().length());
        // The measure that defines the interval gets the exact configured length.
        switch (distanceMap) {
            case PINGS: scatter.setPingCount((int) pingSpacing); break;
            case DISTANCE: scatter.setDistanceInterval((float) pingSpacing); break;
            case TIME: scatter.setDuration((int) pingSpacing); break;
        }
        scatter.setRangeDelta(segment.getRangeDelta());
        scatter.setThetaDelta(segment.getPitchDelta());
        scatter.setPhiDelta(segment.getRollDelta());

        scatter.setRangeMin(bounds.getRangeMin());
        scatter.setRangeMax(bounds.getRangeMax());
        scatter.setDepthMin(bounds.getDepthMin());
        scatter.setDepthMax(bounds.getDepthMax());
        scatter.setPhiMin(bounds.getPhiMin());
        scatter.setPhiMax(bounds.getPhiMax());
        scatter.setThetaMin(bounds.getThetaMin());
        scatter.setThetaMax(bounds.getThetaMax());
        scatter.setTransducerDepth(bounds.getTransducerDepth());

        // The cast truncates toward zero.
        scatter.setQuality((short) quality);
        scatter.setThresholdMin(segment.getLowerBound());
        scatter.setThresholdMax(segment.getUpperBound());

        batch.getScatters().add(scatter);
        // The six maps zero, in order, the first coordinate; the second; the third; the first two;
        // the first and third; and the second and third. sv zeroes all three.
        final Map<SortKey, Accumulator> scatterByRangePitch = new HashMap<>();
        final Map<SortKey, Accumulator> scatterByRangeRoll = new HashMap<>();
        final Map<SortKey, Accumulator> scatterByPitchRoll = new HashMap<>();
        final Map<SortKey, Accumulator> scatterByRange = new HashMap<>();
        final Map<SortKey, Accumulator> scatterByPitch = new HashMap<>();
        final Map<SortKey, Accumulator> scatterByRoll = new HashMap<>();
        final Accumulator sv = new Accumulator();

        // Sums over the grid with one or more of the coordinates set to 0.
        final List<Map<SortKey, Accumulator>> scatterShortcuts = new ArrayList<>();
        final Map<SortKey, Accumulator> scatterMerge = new HashMap<>();
        // sv is the single cell (0, 0, 0) and gets its rows the same way as the other sums.
        scatterMerge.put(new SortKey(0, 0, 0), sv);
        scatterShortcuts.add(scatterByRangePitch);
        scatterShortcuts.add(scatterByRangeRoll);
        scatterShortcuts.add(scatterByPitchRoll);
        scatterShortcuts.add(scatterByRange);
        scatterShortcuts.add(scatterByPitch);
        scatterShortcuts.add(scatterByRoll);
        scatterShortcuts.add(scatterMerge);

        float pct = 0;
        int aggregateScatterCount = 0;
        // These stay at their sentinel values when no cell has a count.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Map.Entry<SortKey, Accumulator> entry : segment.getEntries().entrySet()) {
            final SortKey gridPoint = entry.getKey();
            final Accumulator stats = entry.getValue();
            if (stats.getSamples() > 0) {
                // pct adds up the average lengths of cells that have samples, and it is averaged
                // after the loop.
                pct += stats.getAverageLength();
                aggregateScatterCount++;
            }
            if (stats.getCount() > 0) {
                // min and max track the cells' means and are written later as the record's
                // frequency limits.
                min = Math.min(min, (float) stats.getMean());
                max = Math.max(max, (float) stats.getMean());
            }
            final List<Accumulator> sums = new ArrayList<>();
            sums.add(getOrCreate(scatterByRangePitch, new SortKey(0, gridPoint.secondary(), gridPoint.tertiary())));
            sums.add(getOrCreate(scatterByRangeRoll, new SortKey(gridPoint.primary(), 0, gridPoint.tertiary())));
            sums.add(getOrCreate(scatterByPitchRoll, new SortKey(gridPoint.primary(), gridPoint.secondary(), 0)));
            sums.add(getOrCreate(scatterByRange, new SortKey(0, 0, gridPoint.tertiary())));
            sums.add(getOrCreate(scatterByPitch, new SortKey(0, gridPoint.secondary(), 0)));
            sums.add(getOrCreate(scatterByRoll, new SortKey(gridPoint.primary(), 0, 0)));
            sums.add(sv);
            // The cell's mean, cut to an int, becomes a key field of every data row for this cell.
            final int mean = (int) stats.getMean();
            // Counts and totals go into every marginal sum for all cells, while per-key values are
            // added only for cells with a count above one.
            for (final Accumulator shortcut: sums) {
                // Example: cells (2, 1, 3) and (4, 1, 3) both feed the sum keyed (0, 1, 3), so its
                // count is their counts added.
                shortcut.count += stats.count;
                shortcut.sumA += stats.sumA;
                shortcut.hits += stats.hits;
                shortcut.sumB += stats.sumB;
            }
            for (Map.Entry<Integer, Double> weightEntry : stats.getNormalizedWeights().entrySet()) {
                final Integer key = weightEntry.getKey();
                // Only cells with a count above one are written and contribute per-key values to
                // the sums.
                if (entry.getValue().count > 1) {
                    final ScatterData3DPK scatterData3DPK = new ScatterData3DPK(
                        survey.getCompId().getNation(),
                        survey.getCompId().getPlatform(),
                        survey.getCompId().getSurvey(),
                        scatterObject.getCompId().getObject3D(),
                        scatter.getCompId().getScatterType3D(),
                        observation.getCompId().getObservationDate(),
                        observation.getCompId().getObservationTime(),
                        mean,
                        key,
                        entry.getKey().primary(),
                        entry.getKey().secondary(),
                        entry.getKey().tertiary()
                    );
                    final ScatterData3D scatterData = new ScatterData3D(
                        scatterData3DPK,
                        weightEntry.getValue().floatValue()
                    );
                    batch.getScatterData().add(scatterData);
                    // Values are weighted by pingTotal here and divided by the summed pingTotal in
                    // addScatterData, which gives a pingTotal-weighted mean. Example: values 2 and
                    // 4 with pingTotals 3 and 1 give (6 + 4) / 4 = 2.5.
                    final double summedValue = weightEntry.getValue() * entry.getValue().hits;
                    for (final Accumulator shortcut: sums) {
                        addValue(shortcut, key, summedValue);
                    }
                }
            }
        }
        // The average is taken over cells with a positive cell count, and is 0 when there are
        // none.
        scatter.setPctSv(aggregateScatterCount == 0 ? 0 : pct / aggregateScatterCount);
        scatter.setFrequencyMin(min);
        scatter.setFrequencyMax(max);

        double compound = 0;
        // This builder's own acoustic category is left out of the compound value (the engine's
        // store, made by the facade, has none and leaves none out).
        final int notThis = acousticCategory == null ? Integer.MIN_VALUE : acousticCategory.getCompId().getAcousticCategory();
        // sv.weights holds, for each weight key, the hits-weighted values summed over every
        // written cell. Each is divided by sv.hits to give a weighted mean, and these means are
        // added across keys. Example: keys 1 and 2 with sums 6 and 4 over hits 4 give 1.5 + 1.0 =
        // 2.5.
        for (final Map.Entry<Integer, Double> entry: sv.weights.entrySet()) {
            if (entry.getKey() == notThis) {
                continue;
            }
            // A zero pingTotal gives infinity or NaN here, following double division.
            compound += entry.getValue() / sv.hits;
        }
        scatter.setSv((float) compound);

        // The marginal rows are appended after the cell rows; the cells themselves get no rows
        // here.
        for (final Map<SortKey, Accumulator> shortcut: scatterShortcuts) {
            addScatterData(batch, shortcut, survey, observation, scatterObject);
        }
        return batch;
    }

    /**
     * Writes one scatter data row per key for each marginal sum, holding the pingTotal-weighted
     * value.
     */
    private static void addScatterData(
        final ScatterBatch batch,
        final Map<SortKey, Accumulator> input,
        final Survey survey,
        final Observation observation,
        final ScatterObject3D scatterObject
    ) {
        for (Map.Entry<SortKey, Accumulator> entry : input.entrySet()) {
            final SortKey gridPoint = entry.getKey();
            // Uses the sum's own mean, cut to an int, as the key field.
            final int mean = (int) entry.getValue().getMean();
            for (Map.Entry<Integer, Double> weightEntry : entry.getValue().weights.entrySet()) {
                final ScatterData3DPK scatterData3DPK = new ScatterData3DPK(
                    survey.getCompId().getNation(),
                    survey.getCompId().getPlatform(),
                    survey.getCompId().getSurvey(),
                    scatterObject.getCompId().getObject3D(),
                    SchoolType.PELAGIC.getCode(),
                    observation.getCompId().getObservationDate(),
                    observation.getCompId().getObservationTime(),
                    mean,
                    weightEntry.getKey(),
                    gridPoint.primary(),
                    gridPoint.secondary(),
                    gridPoint.tertiary()
                );
                // Divides by the summed hits of this sum, which undoes the weighting applied when
                // the value was added.
                final double scatterValue = weightEntry.getValue() / entry.getValue().hits;
                final ScatterData3D scatterData = new ScatterData3D(
                    scatterData3DPK,
                    (float) scatterValue
                );
                batch.getScatterData().add(scatterData);
            }
        }
    }

    private static Accumulator getOrCreate(final Map<SortKey, Accumulator> map, final SortKey key) {
        // An empty Accumulator is created and stored the first time a key is asked for, so later
        // requests return that same object.
        Accumulator value = map.get(key);
        if (value == null) {
            value = new Accumulator();
            map.put(key, value);
        }
        return value;
    }

    /**
     * A missing key starts from zero.
     */
    private static void addValue(final Accumulator map, final int tag, final double value) {
        // Example: adding 6 and then 4 under tag 2 leaves 10.
        Double summedValue = map.weights.get(tag);
        if (summedValue == null) {
            summedValue = 0d;
        }
        map.weights.put(tag, summedValue + value);
    }
}
