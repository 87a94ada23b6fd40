/*
 * Finds top points in each ping, grows a school from each one, publishes accepted schools and
 * reports why rejected ones failed. accept reads the ping's EchoConfiguration and runs the private
 * grow under the cancel token. grow asks a SchoolRangeFinder for top points and skips those
 * already inside the ping's cached mask set. For each remaining point it grows a PingSchool from a
 * copy of the parameters, merges the grown pings back into the per-ping masks, and hands accepted
 * schools to a background save. acquire waits until every background save has released its slot.
 */
package no.torteno.promus.lsss.school;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Semaphore;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.util.select.DataSelection;
import no.torteno.lsss.Components;
import no.torteno.promus.lsss.clipping.SchoolRangeFinder;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.database.PingRangeController;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.PingSchool;
import no.torteno.promus.lsss.grow.SaveJobQueue;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.model.grid.PingTransformer;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;

import org.jetbrains.annotations.Nullable;

public final class Grower implements Processor
{
  /**
   * Upper bound on background save jobs in flight; runAsync blocks once all 50 permits are taken.
   */
  private static final int MAX_CONCURRENT = 50;
  private final DataContext data;
  private final GrowTool settings;
  private final PromusEngine engine;
  private final PingRangeController database;
  private final ViewTransform environment;
  private final GrowthSession policy;
  private final ProgressListener<? super School> sink;
  private final ProgressListener<Criterion> failureSink;
  private final GrowParameters state;
  /**
   * Per-ping mask sets, created lazily by gridFor and extended by reindex; the map is shared
   * across all calls to accept on this instance.
   */
  private final Map<PingIndex, PingMaskSet> gridCache = new HashMap<>();
  private final Semaphore slots;
  private final int maxSteps;

  public Grower(Components cargo, PromusEngine _engine, DataContext _data, ProgressListener<? super School> _sink, ProgressListener<Criterion> _fails, int _maxSteps)
  {
    slots = new Semaphore(MAX_CONCURRENT);
    data = _data;
    settings = cargo.lookup(GrowTool.class);
    engine = _engine;

    database = engine.getPingRangeController();
    environment = engine.getTransform();
    policy = engine.getSchools();
    sink = _sink;
    failureSink = _fails;
    state = new GrowParameters(settings.getGrowPoint());

    maxSteps = _maxSteps;
  }

  /** A grower on the pings of a calendar: their data context is the source reading them. */
  public Grower(Components cargo, PromusEngine _engine, DataFileSet _calendar, ProgressListener<? super School> _sink, ProgressListener<Criterion> _fails, int _maxSteps)
  {
    this(cargo, _engine, new DataSource(_calendar), _sink, _fails, _maxSteps);
  }

  /** Grows from a ping of the calendar, at its own index (that of its ping number). */
  public void grow(Ping _ping, long _pingNumber, CancelToken _cancel)
  {
    accept(_ping, _ping.getPingIndex(), _cancel);
  }

  public void acquire()
  {
    // Takes every permit, so it returns only when no save job holds one, and it does not give the
    // permits back.
    slots.acquireUninterruptibly(MAX_CONCURRENT);
  }

  @Override
  public void accept(Ping _ping, PingIndex _sample, CancelToken _cancel)
  {
    EchoConfiguration promusData = _ping.getSetup().getComponent(EchoConfiguration.class);
    // Pings without an EchoConfiguration component are skipped without any report.
    if (promusData == null) {
      return;
    }

    _cancel.runWith(ct -> grow(_ping, _sample, ct, promusData));
  }

  private void grow(Ping _ping, PingIndex _sample, CancelToken _cancel, EchoConfiguration promusData)
  {
    PingTransformer unfiltered = new PingTransformer(
      new DataSelection(data, _sample.getSourceKey()),
      environment.getTransform());
    PingMaskSet totalGrid = gridFor(_ping);

    // Tells the range finder which samples already belong to a grown school in this ping, looked
    // up by channel, fan and sample index.
    GrowthFilter filter = (what, it) -> totalGrid.getChannel(it.channel(), it.fan()).contains(it.sampleIndex());
    SchoolRangeFinder finder = new SchoolRangeFinder(engine, _ping, promusData, state, unfiltered, filter);
    for (PingLocation where : finder.findTopPoints(_cancel, maxSteps)) {
      // A top point already covered by an earlier school from this ping, including samples merged
      // in by reindex, is not grown again.
      if (totalGrid.getChannel(where.channel(), where.fan()).contains(where.sampleIndex())) {
        continue;
      }

      // Each top point gets its own copy of the parameters with the ping date, flat channel index
      // and sample index set, so the shared state keeps the values it was given in the
      // constructor.
      GrowParameters copiedState = new GrowParameters(state);
      copiedState.ntDate.setLong(_sample.getNtDate());
      copiedState.channelNo.setInt(promusData.toIndex(where.channel(), where.fan()));
      copiedState.sampleIndex.setInt(where.sampleIndex());

      PingSchool school = new PingSchool(settings.getApp(), policy.getSchoolAspects(), data, database.getExporter(), copiedState, _sample);
      SaveJobQueue saveJobs = new SaveJobQueue(school.getParameterSet());

      List<Criterion> criteria = copiedState.getCriteria();
      // checkPings is passed as an extra check: it returns null when the mask's ping count lies in
      // the closed numPings range and a message otherwise. For example, a range of 3 to 10 and a
      // mask of 2 pings yields a message.
      policy.grow(school, _cancel, Optional.of(policy), saveJobs, x -> checkPings(x, copiedState));

      // Cancellation is checked after every grow, so a cancelled run stops before reindexing or
      // publishing the current school.
      _cancel.checkpoint();
      if (_cancel.isCancelled()) {
        return;
      }

      // This runs for rejected and aborted schools too, so their samples also make later top
      // points count as already grown.
      reindex(school);

      // An aborted school is dropped silently, while a rejected one reports the first criterion
      // whose check fails when called with a null second argument.
      if (school.getGrowReport().isAborted() || school.getGrowReport().isRejected()) {
        // Only the first failing criterion is reported. The remaining top points of this ping are
        // still grown.
        if (school.getGrowReport().isRejected()) {
          for (Criterion criterion : criteria) {
            if (!criterion.check(school, null)) {
              failureSink.listen(criterion);
              break;
            }
          }
        }
      }
      else {
        // The save is queued in the background, and the school is registered, published and passed
        // to the sink without waiting for it.
        runAsync(school, saveJobs);
        school.getStatus().setProgress(0);

        policy.register(school);
        policy.publish(school);

        sink.listen(school);
      }
    }
  }

  @Nullable
  private static String checkPings(SchoolMask mask, GrowParameters state)
  {
    int numPings = mask.getPingCount();
    FloatInterval criterion = state.numPings.toRange();
    if (!criterion.containsClosed(numPings)) {
      return "Number of pings is " + numPings + ", which is outside the criterion " + criterion;
    }

    return null;
  }

  private void reindex(School school)
  {
    SchoolMask mask = school.getDataSet();
    mask.getPings().forEach(ping -> {
      // Pings whose frame cannot be fetched are skipped, so their samples are not merged.
      Ping data = mask.fetchFrame(ping.getPingNtDate());
      if (data != null) {
        PingMaskSet reindex = gridFor(data);
        reindex.mergeFrom(ping);
      }
    });
  }

  private PingMaskSet gridFor(Ping ping)
  {
    PingMaskSet grid = gridCache.get(ping.getPingIndex());
    if (grid == null) {
      // Created once per ping index; later calls return the same object, so merges from several
      // schools accumulate in it.
      grid = policy.createGrid(ping);
      gridCache.put(ping.getPingIndex(), grid);
    }
    return grid;
  }

  private void runAsync(PingSchool _school, SaveJobQueue _saveJobs)
  {
    // The permit is taken on the calling thread before the job is queued. It is released in
    // finally even if the save throws, so acquire is not left waiting on a failed job.
    slots.acquireUninterruptibly();
    ThreadPools.executor.execute(() -> {
      try {
        _saveJobs.runSaveJobs();
        _school.clearCache();
      }
      finally {
        slots.release();
      }
    });
  }
}
