/*
 * Does the work of one grow run over a list of frames. run reads each frame's mask from a
 * size-limited cache that MaskLoader fills, and prefetches the masks of frames ahead on a thread
 * pool. From the first cell of each mask range that the caller's filter accepts, it grows a
 * multi-frame region with SchoolGrower. That region is merged into overlapping schools or, if the
 * extra rules pass, becomes a new school; registry changes run on the event thread through
 * invokeAndWait. buildMask makes a frame's mask by growing every accepted cell and keeping the
 * regions that pass the grow rules. masksByStyle collects the regions each rule rejected.
 */
package no.torteno.selection.grow.ops;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import no.torteno.echo.data.filter.FilterSettings;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Cell;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.grid.filter.CellFilter;
import no.torteno.echo.school.detection.CombinedFilter;
import no.torteno.echo.school.detection.FrameFilter;
import no.torteno.echo.school.detection.GrowWindow;
import no.torteno.echo.school.detection.HighMetricsFilter;
import no.torteno.echo.school.detection.MaskFilter;
import no.torteno.school.detection.MaskMap;
import no.torteno.school.detection.SchoolGrower;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.selection.grow.GrowTools;
import no.torteno.echo.view.export.tool.grow.store.GrowStore;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.korona.util.mask.SampleMask;

/**
 * The working state of a grow run: grows schools frame by frame, merges them
 * into existing schools or creates new ones, and collects per rule the masks
 * that the rule rejected.
 */
final class RegionGrower {

    private final CancelToken cancelToken;
    private final Consumer<Ping> pingConsumer;
    private final PlaybackModel playback;
    private final PingCanvas canvas;
    private final SchoolRegistry registry;
    /**
     * Filter with the transducer's own settings, used in every frame's cell test.
     */
    private final HighMetricsFilter pingFilter;
    /**
     * The same kind of filter with threshold 0; the flag of its HitTracker decides ZeroHitRule.
     */
    private final HighMetricsFilter zeroFilter;
    /**
     * Kept in a field so passesGrowRules can pick it out; the loop variables named rule shadow it.
     */
    private final ZeroHitRule rule = new ZeroHitRule();

    private final SchoolParameters parameters;
    /**
     * Starts with every existing school's mask and gains each region that run grows; buildMask
     * seeds from it.
     */
    final MaskMap masks;
    private final List<GrowRule> growRules = new ArrayList<>();
    private final List<ExtraRule> extraRules = new ArrayList<>();
    /**
     * One map per rule, filled only with the regions that rule rejected.
     */
    private final Map<PaletteStyle, MaskMap> masksByStyle = new HashMap<>();
    private final GrowStore store;
    /**
     * Holds at most 100 frame masks; past that some are evicted and loaded again by MaskLoader
     * when asked for.
     */
    final LoadingCache<DataEntry, MaskSet> cache = CacheBuilder.newBuilder().maximumSize(100).build(new MaskLoader(this));

    RegionGrower(GrowTools tools, CancelToken cancel,
        Consumer<Ping> pingConsumer) {
        this.playback = tools.getPlayback();
        this.canvas = tools.getCanvas();
        this.registry = tools.getRegistry();
        this.parameters = tools.getParameters();
        this.cancelToken = cancel;
        this.pingConsumer = pingConsumer;
        pingFilter = new HighMetricsFilter(playback.getTransducerSettings());
        FilterSettings zero = new FilterSettings(playback.getTransducerSettings());
        zero.threshold.setFloat(0.0F);
        zeroFilter = new HighMetricsFilter(zero);
        masks = new MaskMap();
        for (School s : registry.getSchools()) {
            masks.addAll(s.getMask());
        }
        growRules.add(new SizeRule());
        growRules.add(new ShapeRule());
        growRules.add(new NeighborRule());
        // Order matters: a region is charged to the first rule it fails, with size tested before
        // shape, neighbours and zero hits.
        growRules.add(rule);
        extraRules.add(new EdgeRule());
        for (GrowRule rule : growRules) {
            masksByStyle.put(rule, new MaskMap());
        }
        for (ExtraRule rule : extraRules) {
            masksByStyle.put(rule, new MaskMap());
        }
        store = new GrowStore(playback);
    }

    void run(Consumer<DataEntry> before, List<DataEntry> pings, CellFilter filter) {
        CandidateFilter candidateFilter = new CandidateFilter(registry, playback.getTransducerSettings(), parameters);
        // Frames not yet prefetched, in the caller's order.
        Queue<DataEntry> queue = new ArrayDeque<>(pings);
        for (DataEntry ping : pings) {
            if (cancelToken.isCancelled()) {
                return;
            }
            before.accept(ping);
            // Moves the view to the frame on the event thread.
            SwingUtilities.invokeLater(() -> playback.setCurrentFrame(ping));
            Ping pingNode = playback.getScene().getPing(ping);
            // Frames of a different beam type from the canvas are skipped, though the view has
            // already been moved to them.
            if (ping.getBeamType() != canvas.getKind()) {
                continue;
            }
            GrowWindow growPing = new GrowWindow(parameters.maxPingFromSeed.getInt(), ping, playback.getScene(),
                cancelToken);
            // Cells must pass both the grow window and the ListenerAdapter built on this grower.
            CellFilter hfilter = new CombinedFilter(growPing, new ListenerAdapter(this));
            // Loads the masks of the frames up to five past the grow window in the background.
            while (true) {
                DataEntry slot = queue.peek();
                // With a window ending at index 20, every queued frame up to index 25 is dequeued
                // and loaded in the background; the loop stops at the first frame beyond that, so
                // each frame is queued for loading only once.
                if (slot == null || slot.getIndex() > growPing.getEnd() + 5) {
                    break;
                }
                queue.remove();
                if (ping.getBeamType() == canvas.getKind()) {
                    ThreadPools.TaskPool.execute(() -> loadMask(slot));
                }
            }
            // Waits until this frame's mask is loaded, unless a prefetch has already put it in the
            // cache.
            MaskSet pingMask = cache.getUnchecked(ping);
            for (int y = 0; y < pingMask.getBeamCount(); y++) {
                SampleMask row = pingMask.findMask(y);
                if (row != null) {
                    // Pairs of start and end columns.
                    int[] ranges = row.getRanges().toArray();
                    int index = 0;
                    for (; index < ranges.length; ) {
                        int from = ranges[index++];
                        int to = ranges[index++];
                        int x;
                        // Finds the first cell in the range that the caller's filter accepts; only
                        // that cell can seed a grow, so a range yields at most one school.
                        for (x = from; x < to && !filter.accepts(pingNode, y, x); x++) {
                        }
                        if (x < to && hfilter.accepts(pingNode, y, x)) {
                            SchoolGrower grower = new SchoolGrower(
                                parameters.maxMissingPings.getInt(), hfilter,
                                playback.getScene(), playback.getTransducerSettings());
                            grower.addPing(ping, new Cell(y, x));
                            grower.grow(cancelToken);
                            if (cancelToken.isCancelled()) {
                                return;
                            }
                            MaskMap grown = grower.collectMasks();
                            // Added before the empty check, so any later buildMask call treats
                            // these cells as seeded.
                            masks.addAll(grown);
                            store.record(grown);
                            if (grown.isEmptyAfterClean()) {
                                continue;
                            }
                            List<School> result = candidateFilter.findCandidates(grown);
                            // Schools overlapping the region are merged into one and extended with
                            // it; a region with no such school must pass the extra rules to become
                            // a new school.
                            if (!result.isEmpty()) {
                                // invokeAndWait keeps the registry change on the event thread and
                                // holds this task until it is done, so the next seed sees the
                                // change.
                                Dialogs.invokeAndWait(
                                    () -> {
                                        School merged = registry.mergeSchools(result);
                                        registry.updateSchool(merged, grown);
                                    });
                            } else if (passesExtraRules(grown)) {
                                Dialogs.invokeAndWait(
                                    () -> registry.createSchool(grown));
                            }
                        }
                    }
                }
            }
        }
    }

    private MaskSet loadMask(DataEntry ping) {
        return cache.getUnchecked(ping);
    }

    Map<PaletteStyle, MaskMap> getMasksByStyle() {
        return masksByStyle;
    }

    final MaskSet buildMask(DataEntry ping) {
        Ping pingNode = playback.getScene().getPing(ping);
        // schoolMask gets the kept regions; seedMask collects every region grown here plus what
        // masks already held for this frame.
        MaskSet schoolMask = new MaskSet(pingNode);
        MaskSet seedMask = new MaskSet(pingNode);
        MaskSet existingMask = masks.getMask(ping);
        if (existingMask != null) {
            seedMask.merge(existingMask);
        }
        // Both trackers are part of hfilter2, so each grow updates their flags, which are reset
        // before it and read after it.
        HitTracker probe = new HitTracker(new MaskFilter(ping, seedMask, false));
        HitTracker zeroTracker = new HitTracker(zeroFilter);
        CellFilter hfilter2 = new CombinedFilter(
            new FrameFilter(pingNode.getEntry()),
            parameters.createSchoolFilter(playback.getTransducerSettings()),
            probe,
            zeroTracker,
            pingFilter
        );
        // Every cell of the frame is tried as a seed, row by row.
        for (int y2 = 0; y2 < pingNode.getFrame().getRows(); y2++) {
            for (int x = 0; x < pingNode.getFrame().getColumns(); x++) {
                if (hfilter2.accepts(pingNode, y2, x)) {
                    probe.reset();
                    zeroTracker.reset();
                    SchoolGrower grower = new SchoolGrower(
                        0, hfilter2,
                        playback.getScene(), playback.getTransducerSettings());
                    grower.addPing(pingNode.getEntry(), new Cell(y2, x));
                    grower.grow(cancelToken);
                    if (!cancelToken.isCancelled()) {
                        MaskSet mask = grower.collectMasks().getMask(pingNode.getEntry());
                        if (mask != null) {
                            // Every grown region joins seedMask, whether or not it is kept.
                            seedMask.merge(mask);
                            // A region that fails a rule is recorded under that rule by
                            // passesGrowRules; a probe hit drops the region without recording it.
                            if (passesGrowRules(mask, pingNode, zeroTracker.wasHit())
                                && !probe.wasHit()) {
                                schoolMask.merge(mask);
                            }
                        }
                    }
                }
            }
        }

        // Reports the finished frame; in single-frame runs this advances the progress bar.
        pingConsumer.accept(pingNode);
        return schoolMask;
    }

    // Records the mask under the first rule it fails.
    private boolean passesGrowRules(MaskSet mask, Ping pingNode, boolean zeroHit) {
        // A region that fails both the shape and the neighbour test lands only in ShapeRule's map.
        for (GrowRule rule : growRules) {
            // ZeroHitRule fails on the zero filter's hit flag instead of on its own accepts
            // method.
            if (rule == this.rule ? zeroHit : !rule.accepts(mask, pingNode, parameters, playback.getTransducerSettings())) {
                masksByStyle.get(rule).mergeMask(pingNode.getEntry(), mask);
                return false;
            }
        }
        return true;
    }

    private boolean passesExtraRules(MaskMap mask) {
        for (ExtraRule rule : extraRules) {
            if (!rule.accepts(mask, parameters, playback.getScene())) {
                // The whole multi-frame map is recorded, not just one frame's mask.
                masksByStyle.get(rule).addAll(mask);
                return false;
            }
        }
        return true;
    }
}
