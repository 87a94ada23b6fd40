/*
 * Breadth-first region growing over the samples of pings. start sets a ping-number window around
 * the seed, visit queues the seed, and drain takes queued locations in order. For each location,
 * drain asks the SchoolGrower2 whether the cell may grow, marks the sample accepted or rejected in
 * its channel mask, and calls the subclass's expand to queue neighbours, typically through spread.
 * A sample is queued only while its state is unknown, and marking it queued keeps it from being
 * added twice. Subclasses supply gridOf, frameOf, expand and onQueueDrained.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.mask.Morphology;
import no.torteno.korona.util.state.CellStates;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

public abstract class Propagator
{
  private final GrowParameters growParameters;
  private final EchoConfiguration promusData;
  private final int maxX;
  private final int maxY;
  /**
   * Filled by enqueue and emptied by drain; a cancelled drain can leave entries behind, and those
   * are processed by the next drain.
   */
  private final Queue<PingLocation> pending = new ArrayDeque<>();
  /**
   * Ping-number window set by start; visit drops pings outside it, widened by its timeError
   * argument.
   */
  private long startTime;
  private long endTime;
  private final SchoolGrower2 window;

  Propagator(GrowParameters _growParameters,
             DataContext _data,
             CostFunction _depthCalc,
             DepthLimits _limits,
             Optional<GrowthSession> _growthSession,
             Optional<School> _school
  )
  {
    growParameters = _growParameters;

    EchoConfiguration _promusData = _data.getSetup().getComponent(EchoConfiguration.class);
    if (_promusData == null) {
      throw new IllegalArgumentException("Not PROMUS data");
    }
    promusData = _promusData;

    // Highest valid column and row, used as inclusive bounds in spread and visit. For example, a
    // sector size of 64 gives maxX 63.
    maxX = promusData.getSectorSize() - 1;
    maxY = promusData.getRowCount() - 1;

    window = new SchoolGrower2(
      _growParameters,
      promusData,
      _depthCalc,
      _limits,
      _growthSession,
      _school,
      null);
  }

  long getStart()
  {
    return startTime;
  }

  long getEnd()
  {
    return endTime;
  }

  protected abstract void expand(PingIndex _ping, int _columnNo, int _rowNo, int _sampleNo);

  @Nullable
  protected abstract PingMaskSet gridOf(PingIndex _ping);

  public abstract void onQueueDrained();

  public GrowParameters getGrowParameters()
  {
    return this.growParameters;
  }

  public GrowReport trySeed(CancelToken _cancel, PingIndex _ping, int _columnNo, int _sampleNo)
  {
    // The school so far is checked first, and any message from that check is returned before any
    // candidate is tested.
    GrowReport result = stepAhead();
    if (result.hasMessages()) {
      return result;
    }

    // Try closest layers first
    int maxDist = 5;
    List<PingLocation> test = new ArrayList<>();
    test.add(new PingLocation(_ping, promusData.columnOf(_columnNo), promusData.rowOf(_columnNo), _sampleNo));
    // Builds nine candidates: the seed sample, then pairs at distances 1 to 4 below and above it.
    // For example, sample 100 gives 100, 99, 101, 98, 102 and so on up to 96 and 104. _columnNo is
    // split into column and row through promusData, so it is a flat channel index.
    for (int i = 1; i < maxDist; i++) {
      test.add(new PingLocation(_ping, promusData.columnOf(_columnNo), promusData.rowOf(_columnNo), _sampleNo - i));
      test.add(new PingLocation(_ping, promusData.columnOf(_columnNo), promusData.rowOf(_columnNo), _sampleNo + i));
    }

    // tryAll returns OK if any candidate passes; otherwise it returns the report of the last
    // candidate tested.
    GrowReport report = tryAll(test);
    if (report.hasMessages()) {
      return report;
    }

    // Growth starts from every candidate, not only the one that passed, and each process call runs
    // start and a full drain, which resets the ping window.
    for (PingLocation loc : test) {
      process(_cancel, loc);
    }

    return GrowReport.OK;
  }

  public void start(CancelToken _cancel, PingIndex _ping, int _columnNo, int _rowNo, int _sampleNo)
  {
    // The window covers getMaxPingsFromSeed pings on each side of the seed. For example, seed ping
    // 500 with a limit of 20 gives 480 to 520.
    startTime = _ping.getPingNumber() - growParameters.getMaxPingsFromSeed();
    endTime = _ping.getPingNumber() + growParameters.getMaxPingsFromSeed();
    // visit with timeError 0 drops a seed that is out of bounds, has a negative sample or has no
    // grid; in that case nothing is queued and drain only calls onQueueDrained.
    visit(_ping, _columnNo, _rowNo, _sampleNo, 0);
    drain(_cancel);
  }

  public void seed(CancelToken _cancel, PingIndex data, int _x, int _z)
  {
    int columnNo = promusData.columnOf(_x);
    int rowNo = promusData.rowOf(_x);
    start(_cancel, data, columnNo, rowNo, _z);
  }

  public void process(CancelToken _cancel, PingLocation _loc)
  {
    start(_cancel, _loc.center(), _loc.channel(), _loc.fan(), _loc.sampleIndex());
  }

  private void drain(CancelToken _cancel)
  {
    while (!pending.isEmpty() && !_cancel.isCancelled()) {
      PingLocation loc = pending.remove();
      PingIndex ping = loc.center();
      int columnNo = loc.channel();
      int rowNo = loc.fan();
      int sampleNo = loc.sampleIndex();
      PingMaskSet blobs = gridOf(ping);
      // Locations whose ping has no mask set are dropped without being marked.
      if (blobs == null) {
        continue;
      }

      ChannelMask blob = blobs.channel(promusData.toIndex(columnNo, rowNo));
      CellStates coll = blob.getMask();

      // A cell whose check returns messages is marked rejected, and its neighbours are not queued
      // from it.
      GrowReport report = tryCell(loc, false);
      if (report.hasMessages()) {
        coll.markRejected(sampleNo);
        continue;
      }

      coll.markAccepted(sampleNo);
      expand(ping, columnNo, rowNo, sampleNo);
    }

    // This is called even when the drain stopped because of cancellation.
    onQueueDrained();
  }

  public void markFrontier(PingMaskSet grid)
  {
    // Applies a morphological opening, erosion then dilation of the same width, to each non-empty
    // channel mask, visiting channel indices 1 through getSampleCount inclusive.
    int ed = growParameters.erodeDilateFilterWidth.getInt();

    for (int col = 1; col <= promusData.getSampleCount(); col++) {
      final ChannelMask bin = grid.channel(col);
      if (!bin.isEmpty()) {
        CellStates erodedDilated = Morphology.dilate(Morphology.erode(bin.getMask(), ed), ed);
        bin.getMask().assign(erodedDilated);
        bin.update();
      }
    }
  }

  void spread(PingIndex _ping, int _columnNo, int _rowNo, int sampleNo)
  {
    PingMaskSet grid = gridOf(_ping);
    assert grid != null;

    // Queues the six face neighbours. Column and row are bounded by 0 and maxX or maxY here; the
    // sample is bounded only from below, because enqueue drops samples at or beyond the mask size.
    if (_columnNo > 0) {
      enqueue(_ping, _columnNo - 1, _rowNo, sampleNo, grid);
    }

    if (_columnNo < maxX) {
      enqueue(_ping, _columnNo + 1, _rowNo, sampleNo, grid);
    }

    if (_rowNo > 0) {
      enqueue(_ping, _columnNo, _rowNo - 1, sampleNo, grid);
    }

    if (_rowNo < maxY) {
      enqueue(_ping, _columnNo, _rowNo + 1, sampleNo, grid);
    }

    if (sampleNo > 0) {
      enqueue(_ping, _columnNo, _rowNo, sampleNo - 1, grid);
    }

    enqueue(_ping, _columnNo, _rowNo, sampleNo + 1, grid);
  }

  void visit(PingIndex ping, int columnNo, int rowNo, int _sampleNo, int timeError)
  {
    // timeError widens the window on both sides; for example, a startTime of 480 with a timeError
    // of 2 still accepts ping 478.
    long time = ping.getPingNumber();
    if (time < startTime - timeError || time > endTime + timeError) {
      return;
    }

    PingMaskSet blobs = gridOf(ping);
    if (blobs == null) {
      return;
    }

    if (columnNo < 0 || columnNo > maxX) {
      return;
    }

    if (rowNo < 0 || rowNo > maxY) {
      return;
    }

    if (_sampleNo < 0) {
      return;
    }

    enqueue(ping, columnNo, rowNo, _sampleNo, blobs);
  }

  private void enqueue(PingIndex _ping, int _columnNo, int _rowNo, int _sampleNo, PingMaskSet blob)
  {
    ChannelMask res = blob.getChannel(_columnNo, _rowNo);
    CellStates coll = res.getMask();
    // Samples past the mask length, and samples already queued, accepted or rejected, are ignored.
    if (_sampleNo < coll.size()) {
      if (coll.isUnknown(_sampleNo)) {
        coll.markQueued(_sampleNo);
        pending.add(new PingLocation(_ping, _columnNo, _rowNo, _sampleNo));
      }
    }
  }

  protected abstract Ping frameOf(PingIndex _ping);

  private GrowReport stepAhead()
  {
    return this.window.checkSchoolGrown(true);
  }

  private GrowReport tryAll(List<PingLocation> test)
  {
    GrowReport result = new GrowReport();

    // Candidates are tested in list order, and the first one without messages ends the search.
    for (PingLocation loc : test) {
      result = tryCell(loc, true);
      if (!result.hasMessages()) {
        return GrowReport.OK;
      }
    }

    return result;
  }

  private GrowReport tryCell(PingLocation ping, boolean debig)
  {
    Ping frame = frameOf(ping.center());
    return window.checkPingGrowable(ping, debig, frame);
  }
}
