/*
 * Runs automatic school detection over datagrams. For each datagram given to onResult, it finds
 * seed candidates with GridSearch. For each candidate not yet covered by a grown mask, it grows a
 * PingSchool from a copy of the base parameters. Schools that neither fail nor are cancelled have
 * their save jobs run on the shared pool, are added to and selected in the SchoolManager, and are
 * reported to the notifier. One Ping per time slot collects the masks of grown schools, which lets
 * later candidates inside them be skipped. A semaphore with 50 permits caps how many save jobs are
 * pending, and awaitAll waits until all of them are done.
 */
package no.torteno.promus.lsss.grow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.util.position.PositionSource;
import no.torteno.lsss.core.Lookup;
import no.torteno.promus.data.grid.GridSpec;
import no.torteno.promus.lsss.pick.GridSearch;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.school.PingSchool;
import no.torteno.promus.lsss.school.SaveJobCollector;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.project.CalibrationCache;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.mapping.Ping;
import no.torteno.promus.mapping.PingPositionCalculator;
import no.torteno.tools.concurrent.ProgressListener;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.progress.ResultNotifier;

/**
 * Automated PROMUS detection.
 * Grows schools from all seed points found in each datagram, and reports
 * the schools that pass the checks.
 */
public class PromusSearch implements ResultListener
{
    /**
     * Largest number of save jobs that may be queued or running at once.
     */
    private static final int MAX_PERMITS = 50;
    
    private final DataSource dataSource;
    private final GrowController provider;
    private final ScatterStorer projector;
    private final CalibrationCache config;
    private final SchoolManager pointSource;
    private final ResultNotifier<? super School> listener;
    private final GrowParameters state;
    /**
     * One Ping per time slot, created by combineMasks on first use and updated by propagate. It is
     * a plain HashMap used from onResult.
     */
    private final Map<TimeSlot, Ping> handles = new HashMap<>();
    private final Semaphore permits = new Semaphore(MAX_PERMITS);

    public PromusSearch(Lookup lookup, ProjectContext project, DataSource source, ResultNotifier<? super School> notifier) {
        this.dataSource = source;

        this.provider = lookup.lookup(GrowController.class);
        this.projector = project.getExporter();
        this.config = project.getCalibration();
        this.pointSource = project.getSchools();
        this.listener = notifier;
        this.state = new GrowParameters(provider.getGrowPoint());
    }

    public void awaitAll() {
        // Taking all 50 permits succeeds only once every runAsync job has released its own. The
        // permits are kept afterward, so a runAsync after this would block.
        permits.acquireUninterruptibly(MAX_PERMITS);
    }

    @Override
    public void onResult(Datagram input, TimeSlot slot, ProgressListener jl) {

        GridSpec rawGrid = (GridSpec) input.getDataHolder().lookup(GridSpec.class);
        // Datagrams without a GridSpec are skipped.
        if (rawGrid == null) {
            return;
        }

        // A new calculator is built per datagram, bound to the position source of the slot's
        // source id.
        PingPositionCalculator fct = new PingPositionCalculator(
                new PositionSource(dataSource, slot.getSourceId()), 
                this.config.getCalibration()
        );

        Ping handle = getOrCreateHandle(input);

        // Lets GridSearch skip cells that lie inside masks already grown. Coordinates are
        // truncated to int.
        GrowthCheck exists = (Datagram obj, GrowthCandidate ath) -> {
            return handle.grownAt((int) ath.x, (int) ath.y).isSet(ath.z);
        };

        GridSearch search = new GridSearch(pointSource, input, state, fct, exists);

        List<GrowthCandidate> candidates = search.findFirst(jl, Integer.MAX_VALUE);

        for (GrowthCandidate candidate : candidates) {

            // Checked again for each candidate, because propagate adds the masks of schools grown
            // earlier in this loop, so a candidate found before may now be covered.
            if (handle.grownAt((int) candidate.x, (int) candidate.y).isSet(candidate.z)) 
                continue;
           
            // A copy keeps the seed's time, channel and sample index out of the shared base
            // parameters.
            GrowParameters clonedState = new GrowParameters(state);
            clonedState.ntDate.setValue(slot.getNtTime());
            // The channel is the grid index of the candidate's x and y.
            clonedState.channelNo.set(rawGrid.indexOf((int)candidate.x, (int) candidate.y));
            clonedState.sampleIndex.set(candidate.z);

            PingSchool grower = new PingSchool(provider.getGrowSettings(), pointSource.getReferenceHolder(), dataSource, projector.getWriter(), clonedState);
            ProgressListener ml = new ProgressListener();
            SaveJobCollector msr = new SaveJobCollector(grower.getJobs());

            // checkPings is passed as a check that returns a message for too few pings and null
            // otherwise.
            pointSource.updateSchool(grower, ml, Optional.of(pointSource), msr, (grown) -> checkPings(grown, clonedState));

            ml.finish();
            // Masks are propagated before the status is checked, so cells of a failed or cancelled
            // school are also marked as grown.
            propagate(grower);
            if (!grower.getStatus().isFailed() && !grower.getStatus().isCancelled()) {
                // The save jobs are started on the pool, and then the school is registered and
                // reported on this thread.
                runAsync(grower, msr);
                grower.getOutputMode().select(0);
                pointSource.addSchool(grower);
                pointSource.setSelectedSchool(grower);
                listener.listen(grower);
            }
        }
    }

    @Nullable
    private static String checkPings(SchoolVolumes volumes, GrowParameters st) {
        // For example, with minNumPings 3, a school spanning 2 pings gives "Too few pings: 2".
        int pings = volumes.getPings().count();
        if (pings < st.minNumPings.intValue()) {
            return "Too few pings: " + pings;
        }
        return null;
    }

    private void propagate(School s) {
        SchoolVolumes volumes = s.getCurrentVolumes();
        volumes.getMasks().forEach((ec) -> {
            Datagram el = volumes.getDatagram(ec.getKey());
            if (el != null) {
                getOrCreateHandle(el).addMask(ec);
            }
        });
    }
    
    /**
     * The first request for a slot builds the Ping from the combined masks, and later requests
     * return the same object.
     */
    private Ping getOrCreateHandle(Datagram element) {
        Ping saver = handles.get(element.getTimeSlot());
        if (saver == null) {
            saver = pointSource.combineMasks(element);
            handles.put(element.getTimeSlot(), saver);
        }
        return saver;
    }

    private void runAsync(PingSchool g, SaveJobCollector e) {
        // Blocks while 50 jobs are outstanding. The permit goes back in finally even when runJobs
        // or resetCache throws.
        permits.acquireUninterruptibly();
        ThreadPools.shared.execute(() -> {
            try {
                e.runJobs();
                g.resetCache();
            }
            finally {
                permits.release();
            }
        });
    }
}
