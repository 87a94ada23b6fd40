/*
 * Picks the best seed points for growing a school in one ping. collectCandidates takes every
 * sample not already covered by an existing school's mask for this ping and keeps those that a
 * SchoolGrower2 check does not reject. findTopPoints then grows one step from each candidate with
 * a fresh DirectPropagator, skipping candidates covered by an earlier growth. Each non-empty
 * growth yields at most one ranked point carrying the growth's score. The highest-scoring
 * locations are returned, up to the limit.
 */
package no.torteno.promus.lsss.clipping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.core.volume.ProjectionProvider;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.school.DirectPropagator;
import no.torteno.promus.lsss.school.DistanceCost;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.GrowthFilter;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.lsss.school.PingLocation;
import no.torteno.promus.lsss.school.SchoolGrower2;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.IntRangeSet;

import org.jetbrains.annotations.Nullable;

public final class SchoolRangeFinder {
  private final PromusEngine engine;
  private final Ping dataSet;
  private final EchoConfiguration indexMap;
  private final ProjectionProvider projector;
  private final GrowthSession schoolModel;
  private final GrowParameters baseParams;
  @Nullable private final GrowthFilter filter;

  public SchoolRangeFinder(PromusEngine engine, Ping dataSet, EchoConfiguration indexMap, GrowParameters baseParams, ProjectionProvider projector, @Nullable GrowthFilter filter) {
    this.engine = engine;
    this.schoolModel = engine.getSchools();
    this.dataSet = dataSet;
    this.indexMap = indexMap;
    this.baseParams = baseParams;
    this.projector = projector;
    this.filter = filter;
  }

  /**
   * Wraps the token in a monitor with a no-op progress listener, so only cancellation is observed.
   */
  public List<PingLocation> findTopPoints(no.torteno.tools.concurrent.CancelToken cancel, int limit) {
    return findTopPoints(new ProgressMonitor(no.torteno.tools.ProgressListener.noop(), cancel), limit);
  }

  public List<PingLocation> findTopPoints(ProgressMonitor monitor, int limit) {
    // Candidates are tried in the order the channel stream produced them, and that order decides
    // which seed claims shared samples first.
    List<PingLocation> points = collectCandidates();
    GrowParameters params = new GrowParameters(baseParams);
    PingIndex date = dataSet.getPingIndex();
    List<RankedPoint> rankedPoints = new ArrayList<>();
    Set<PingLocation> expandedPoints = new HashSet<>();
    for (PingLocation currentPoint : points) {
      // On cancellation the loop stops, but the points ranked so far are still sorted and
      // returned.
      if (monitor.isCancelled()) {
        break;
      }
      // A candidate already inside an earlier growth is skipped, which keeps overlapping seeds
      // from scoring the same region twice.
      if (expandedPoints.contains(currentPoint)) {
        continue;
      }
      // A new propagator is built per seed, so no growth state carries over between candidates.
      DirectPropagator propagator = new DirectPropagator(dataSet, params, projector.forData(dataSet).getTransform(), engine.getDepthEngine().getGrowSettings(), Optional.of(schoolModel), Optional.empty());
      propagator.start(monitor, date, currentPoint.channel(), currentPoint.sampleIndex(), currentPoint.fan());
      PingMaskSet result = propagator.stepAhead();
      List<PingLocation> locations = new ArrayList<>();
      for (Map.Entry<Integer, ChannelMask> entry : result.getChannelMasks().entrySet()) {
        int channel = entry.getKey();
        // flat array of start/end pairs, end exclusive
        int[] fans = entry.getValue().getRanges().toArray();
        for (int i = 0; i < fans.length; ) {
          int startFan = fans[i++];
          int endFan = fans[i++];
          for (int fan = startFan; fan < endFan; fan++) {
            locations.add(new PingLocation(date, indexMap.columnOf(channel), indexMap.rowOf(channel), fan));
          }
        }
      }
      propagator.markFrontier(result);
      // At most one location is ranked per seed, namely the first one whose sample lies in the
      // grown mask, and it gets the growth's total score.
      if (!result.isEmpty()) {
        for (PingLocation loc : locations) {
          if (result.getMask(loc.channel(), loc.fan()).contains(loc.sampleIndex())) {
            rankedPoints.add(new RankedPoint(loc, result.getScore()));
            break;
          }
        }
      }
      // Locations are marked as expanded even when the growth was empty.
      expandedPoints.addAll(locations);
    }
    // Sorted by descending score.
    rankedPoints.sort(Collections.reverseOrder(Comparator.comparingInt(p -> p.score())));
    List<PingLocation> output = new ArrayList<>();
    // A limit of zero or less yields an empty list; a limit above the ranked count returns all of
    // them.
    for (int i = 0; i < Math.min(limit, rankedPoints.size()); i++) {
      output.add(rankedPoints.get(i).point());
    }
    return output;
  }

  private List<PingLocation> collectCandidates() {
    GrowParameters params = new GrowParameters(baseParams);
    PingIndex date = dataSet.getPingIndex();
    // Starts as an empty mask for this ping and accumulates the union of every school's mask at
    // the same time.
    PingMaskSet cleaned = new PingMaskSet(dataSet);
    NtDate growDate = new NtDate(date);
    for (School school : schoolModel.getSchools()) {
      PingMaskSet surfaceErased = school.getDataSet().getPing(growDate);
      if (surfaceErased != null) {
        cleaned.mergeFrom(surfaceErased);
      }
    }
    // The date is set on this copy only, so the base parameters are unchanged.
    params.ntDate.setValue(dataSet.getPingIndex().getNtDate());
    SchoolGrower2 grower = new SchoolGrower2(params, indexMap, new DistanceCost(projector.forData(dataSet).getTransform()), engine.getDepthEngine().getGrowSettings(), Optional.of(schoolModel), Optional.empty(), filter);
    // Channel blocks are processed in parallel and flattened into one list; toList returns an
    // unmodifiable list in encounter order.
    return dataSet.streamChannelData().parallel().flatMap(block -> {
      List<PingLocation> result = new ArrayList<>();
      int ch = block.getChannel();
      int freq = indexMap.columnOf(ch);
      int beam = indexMap.rowOf(ch);
      // The full sample span of the block, end exclusive; for example, first sample 10 with count
      // 5 gives 10 to 15, and then the samples already in schools are removed.
      IntRangeSet valData = new IntRangeSet(block.getFirstSample(), block.getFirstSample()+block.getSampleCount());
      valData.subtract(cleaned.findChannel(ch).getRanges());
      // flat array of start/end pairs, end exclusive
      int[] starts = valData.toArray();
      for (int i=0; i<starts.length;) {
        int start = starts[i++];
        int end = starts[i++];
        for (int sample = start; sample < end; sample++) {
          PingLocation point = new PingLocation(date, freq, beam, sample);
          // Only samples the grower does not reject become candidates.
          if (!grower.checkPingGrowable(point, false, dataSet).isRejected()) {
            result.add(point);
          }
        }
      }
      return result.stream();
    }).toList();
  }

}
