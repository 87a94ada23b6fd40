package no.torteno.prombe.lsss.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.range.IntRangeSet;
import no.torteno.tools.range.Range2;

/**
 * Builds a {@link MaskedRangeSource} for a ping file from up to three kinds of masks:
 * <ul>
 * <li><b>School masks</b> — the mask ranges of every school that overlaps the ping range
 * given at construction time.</li>
 * <li><b>Depth offset</b> — every sample above the engine's depth offset.</li>
 * <li><b>Bottom</b> — every sample below the per-beam depth stored with the file, where that
 * depth is positive.</li>
 * </ul>
 * The resulting ranges are either passed on as they are, or first run through a range set
 * that starts out covering the whole beam.
 */
final class MaskBuilder implements SegmentFactory {
  private final PrombeEngine engine;
  private final boolean maskSchools;
  private final boolean maskDepth;
  private final boolean maskByRange;
  private final boolean unionRanges;
  private final List<School> visibleBlocks;

  /**
   * Construct a masks builder for the given ping range.
   *
   * @param engine engine
   * @param maskSchools when true, the mask ranges of the overlapping schools are added.
   * @param maskDepth when true, samples above the engine's depth offset are masked.
   * @param maskByRange when true, samples below the file's per-beam depth are masked.
   * @param unionRanges when true, the ranges are combined in a range set covering the whole
   * beam before being passed on.
   * @param pingStart inclusive start of the ping range, used to find overlapping schools.
   * @param pingEnd inclusive end of the ping range.
   */
  MaskBuilder(PrombeEngine engine, boolean maskSchools, boolean maskDepth, boolean maskByRange, boolean unionRanges, long pingStart, long pingEnd) {
    this.engine = engine;
    this.maskSchools = maskSchools;
    this.maskDepth = maskDepth;
    this.maskByRange = maskByRange;
    this.unionRanges = unionRanges;
    // Schools are resolved once here; registry changes made later do not reach this builder.
    visibleBlocks = findVisibleBlocks(pingStart, pingEnd);
  }

  /**
   * Schools that overlap the requested ping range. Empty when the start of the range has no
   * ping in the ping index.
   */
  private List<School> findVisibleBlocks(long pingStart, long pingEnd) {
    final DataFileSet pings = engine.getSession().getDataSet();
    final PingIndex pingMin = pings.getContainingPingIndex(pingStart, PingMapping.PINGS);
    // The end is inclusive, so the range runs up to the ping after pingEnd. If no ping exists at
    // pingEnd + 1, the range runs to the end of the set, one past its last ping.
    final PingIndex pingAfter = pings.getContainingPingIndex(pingEnd + 1, PingMapping.PINGS);
    final PingIndex pingMax = pingAfter != null ? pingAfter : pings.getTotalRange().upper;
    if (pingMin == null || pingMax == null) {
      return List.of();
    }
    final PingRange range = PingRange.ofUnsorted(pingMin, pingMax);
    return engine.getSchoolRegistry().getSchools().stream()
      .filter(school -> school.getPeriod().overlaps((Range2) range))
      .toList();
  }

  @Override
  public MaskedRangeSource createMaskSource(Ping file) {
    final List<MaskedRangeSource> masks = new ArrayList<>();
    if (maskSchools) {
      // Masks of the overlapping schools for the ping of this file.
      final List<BeamSet> blockMasks = visibleBlocks.stream()
        .map(block -> block.getMask().getEntries().get(file.getPingIndex()))
        .filter(Objects::nonNull)
        .toList();
      masks.add((beam, target) -> blockMasks.forEach(segment -> {
        final SampleMask range = segment.findBeam(beam.getChannel());
        if (range != null) {
          int[] bounds = range.getRanges().toArray();
          int i = 0;
          // Start and end are stored as consecutive pairs.
          while (i < bounds.length) {
            // Example: bounds [10, 20, 35, 40] mask samples 10–20 and 35–40. An odd length throws
            // on the last read.
            target.maskedRange(bounds[i++], bounds[i++]);
          }
        }
      }));
    }
    if (maskDepth) {
      // The depth offset is read once, when the source is created; later changes are not seen by
      // this source.
      final float depth = engine.getTransducerSettings().offset.getFloat();
      masks.add((beam, target) -> {
        target.maskedRange(0, beam.indexOfDepth(depth));
      });
    }
    if (maskByRange) {
      // A file without bottom depths gets no bottom mask.
      final Bottom bottomDepths = file.get(Bottom.class);
      if (bottomDepths != null) {
        masks.add((beam, target) -> {
          // Beam numbers start at 1, hence the - 1. A depth of 0 or less masks nothing.
          final float depth = bottomDepths.getDepths()[beam.getChannel() - 1];
          if (depth > 0) {
            target.maskedRange(beam.indexOfDepth(depth), beam.getSampleCount());
          }
        });
      }
    }
    if (unionRanges) {
      // Run the masks through a range set that starts as the whole beam, then pass on its ranges.
      return (beam, target) -> {
        // A new set is made for every beam, so nothing carries over between beams.
        final IntRangeSet mergedRanges = new IntRangeSet(0, beam.getSampleCount());
        masks.forEach(left -> left.forEachMaskedRange(beam, mergedRanges::removeRange));
        mergedRanges.forEach(r -> target.maskedRange(r.lower, r.upper));
      };
    } else {
      return (beam, target) -> {
        // Each mask's ranges are passed on in turn, so ranges from different masks may overlap.
        masks.forEach(left -> left.forEachMaskedRange(beam, target));
      };
    }
  }
}
