/*
 * Finds enclosed gaps inside a school classified in one ping and reports each gap's volume as a
 * percentage of the school's volume. On a full recompute, apply scans each layer of the
 * classification for runs of unset samples that have set samples on both sides. It seeds a
 * VolumeGrower at the start of each such run, with an Sv window that tops out at the school's
 * minimum Sv. A grown region is kept when isHoleValid finds it enclosed and its share of the
 * school exceeds the configured minimum. Accepted regions fill holeMasks and relativeSize in step,
 * and the renderer draws the masks on every call.
 */
package no.torteno.promus.lsss.holes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.echo.PingData;
import no.torteno.korona.model.filter.DistributionFilter;
import no.torteno.korona.model.values.FloatValue;
import no.torteno.korona.model.values.FloatValueList;
import no.torteno.korona.model.values.IntValue;
import no.torteno.korona.model.values.Value;
import no.torteno.korona.model.values.ValueList;
import no.torteno.promus.common.grid.GridSpec;
import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.grow.VolumeGrower;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.PingElement;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.promus.model.Ping;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.settings.Tag;

public class HoleFinder extends StatefulSection {

  /**
   * Percentage of the school's volume for each accepted hole, in the same order as holeMasks.
   */
  private final FloatValueList relativeSize
          = new FloatValueList(new Tag("RelativeSize", "Relative size (%)"), "", "%.1f");
  private final IntValue numberOfHoles
          = new IntValue(new Tag("Number", "Number of holes"), "");
  /**
   * One PingElement mask per accepted hole; the list keeps a reference to this finder.
   */
  private final ValueList<PingElement> holeMasks
          = new HoleMaskList(this, new Tag("HoleMasks"), "", "");
  /**
   * Buffer reused by getItems, which clears and refills it on each call.
   */
  private final List<Value> holeList = new ArrayList<>();
  private final HoleRendererFactory renderer;

  HoleFinder(HolesSettings group) {
    super(group);
    // The renderer gets this finder as its context; its colour is given as a Position triple.
    renderer = new HoleRendererFactory(this);
    renderer.setColor(new Position(0, 0.9f, 0));
  }

  @Override
  public void apply(School aModel, Ping classification, PingData data, ProgressListener aListener, boolean clearHistory) {
    GrowParameters readOnlyGrowParams = aModel.getGrowParams();
    // Only a full recompute rebuilds the holes; otherwise the masks from the last recompute are
    // drawn again.
    if (clearHistory) {
      holeMasks.getValues().clear();
      relativeSize.getValues().clear();
      GridSpec gridSpec = data.getMetadata().get(GridSpec.class);
      // Without a GridSpec both lists stay empty, and the method returns before numberOfHoles is
      // updated and before anything is rendered.
      if (gridSpec == null) {
        return;
      }
      VolumeCalculator vc = new VolumeCalculator(gridSpec);
      HolesSettings settings = (HolesSettings) getGroup();
      float fixedThreshold = readOnlyGrowParams.minSv.value();
      // orgC is the school's own volume, the denominator for every hole's relative size.
      double orgC = vc.computeVolume(classification, data);
      // cum collects every region grown in this ping, so a gap that an earlier grow already
      // covered is not seeded again.
      Ping cum = new Ping(data);
      // Layers are numbered from 1 through getLayerCount inclusive.
      for (int layer = 1; layer <= gridSpec.getLayerCount(); layer++) {
        if (classification.hasLayer(layer)) {
          DistributionFilter row1 = classification.getRow(layer);
          DistributionFilter rowx = cum.getOrCreateRow(layer);
          // The loop stops at size - 2 so that along + 1 stays in range; a set sample followed by
          // an unset one opens a possible gap.
          for (int along = 0; along < row1.size() - 1; along++) {
            if (row1.isSet(along) && !row1.isSet(along + 1)) {
              // Skips a gap whose first sample already belongs to a region grown from an earlier
              // seed.
              if (!rowx.isSet(along + 1)) {
                // Looks ahead for the gap's end, an unset sample followed by a set one. Example:
                // for row 1,1,0,0,1, along = 1 opens the gap, acrock = 3 finds the end, and the
                // grow is seeded at sample 2. If the run reaches the end of the row, no grow is
                // done.
                for (int acrock = along + 1; acrock < row1.size() - 1; acrock++) {
                  if (!row1.isSet(acrock) && row1.isSet(acrock + 1)) {
                    // Works on a copy so the school's parameters stay unchanged. The overrides
                    // keep growth in this ping (pingMargin 0), accept any Sv up to the school's
                    // minimum Sv, and lift the size limits (one cell, volume up to 1e15).
                    GrowParameters growParams = new GrowParameters(readOnlyGrowParams);
                    growParams.pingIndex.set(data.getPingInfo().getIndex());
                    growParams.startLayer.set(layer);
                    growParams.startSample.set(along + 1);
                    growParams.pingMargin.set(0);
                    growParams.minSv.set(-3.4028235E38f);
                    growParams.maxSv.set(fixedThreshold);
                    growParams.depthMargin.set(0.0F);
                    growParams.minCells.set(1);
                    growParams.minVolume.set(0.0F);
                    growParams.maxVolume.set(1000000000000000.0f);

                    VolumeGrower grower = new VolumeGrower(
                            data,
                            growParams,
                            getFilteredChildren(),
                            Optional.empty(),
                            Optional.empty());
                    grower.grow(aListener, data.getPingInfo(), layer, along + 1);
                    // The region is added to cum before validation, so rejected regions also block
                    // later seeds.
                    Ping shell = grower.checkCurrent();
                    cum.add(shell);
                    grower.handleFor(shell);
                    if (isHoleValid(shell, classification, gridSpec)) {
                      double shV = vc.computeVolume(shell, data);
                      FloatValue candidateHVol = new FloatValue(new Tag("RelativeSize", ""), "%", "%.2f");
                      // Example: a 2.5 m³ region in a 50 m³ school gives 5.0, which is kept when
                      // minHoleSize is below 5.
                      candidateHVol.set(100 * shV / orgC);
                      if (candidateHVol.get() > settings.minHoleSize.value()) {
                        PingElement mask = new PingElement(new Tag("PingMask"), "");
                        mask.setPing(shell);
                        holeMasks.add(mask);
                        relativeSize.add(candidateHVol);
                      }
                    }
                    // Only the first gap end after each opening is used; the outer scan then goes
                    // on from the next along position.
                    break;
                  }
                }
              }
            }
          }
        }
      }
      numberOfHoles.set(holeMasks.getValues().size());
    }
    // Runs on every call, with or without clearHistory, using the school's colour range.
    renderer.addShapes(holeMasks, data, readOnlyGrowParams.colorRange.value());
  }

  /**
   * A region counts as a hole only if it meets four conditions. Every layer it touches must belong
   * to the school. It must touch neither end of any row. Each of its layers must have neighbour
   * layers above, below, before and after. No set sample from index 1 onward may have a neighbour
   * that is set in both the region and the school. Because the last sample is already known to be
   * unset, c + 1 is only read for set samples below size - 1.
   */
  private static boolean isHoleValid(Ping hole, Ping original, GridSpec spec) {
    boolean hasGap = false;
    for (int layer = 1; layer <= spec.getLayerCount(); layer++) {
      if (hole.hasLayer(layer)) {
        if (!original.hasLayer(layer)) {
          return false;
        }

        if (original.hasLayer(layer)) {
          DistributionFilter rowH = hole.getRow(layer);
          if (rowH.isSet(0) || rowH.isSet(rowH.size() - 1)) {
            return false;
          }
          int layerAbove = spec.getLayerAbove(layer);
          int layerBelow = spec.getLayerBelow(layer);
          int pingAbove = spec.getPingAbove(layer);
          int pingAfter = spec.getPingAfter(layer);
          // A neighbour index below 1 marks a layer at the grid's edge, where a region cannot be
          // enclosed.
          if (layerAbove < 1 || layerBelow < 1 || pingAbove < 1 || pingAfter < 1) {
            return false;
          }

          for (int c = 1; c < rowH.size(); c++) {
            if (rowH.isSet(c)) {
              hasGap = true;
              boolean valid
                      = isPointMismatch(hole, original, pingAbove, c) && isPointMismatch(hole, original, pingAfter, c)
                      && isPointMismatch(hole, original, layerAbove, c) && isPointMismatch(hole, original, layerBelow, c)
                      && isPointMismatch(hole, original, layer, c + 1) && isPointMismatch(hole, original, layer, c - 1);
              if (!valid) { // A neighbour set in both the hole and the school rules the hole out.
                return false;
              }
            }
          }
        }
      }
    }
    // hasGap stays false when no checked sample is set, so an empty region is rejected.
    return hasGap;
  }

  /**
   * False only when both pings have the sample set at this layer and index.
   */
  private static boolean isPointMismatch(Ping a, Ping b, int layer, int c) {
    return !a.isSet(layer, c) || !b.isSet(layer, c);
  }

  public int getNumberOfHoles() {
    return numberOfHoles.get();
  }

  public FloatValueList getRelativeSize() {
    return relativeSize;
  }

  @Override
  public DetailsView createDetails() {
    return renderer;
  }

  @Override
  public List<? extends Value> getItems() {
    // Rebuilt on each call in a fixed order: count, sizes, then masks; holeMasks is added through
    // a raw List view of the buffer.
    holeList.clear();
    holeList.add(numberOfHoles);
    holeList.add(relativeSize);
    ((List) holeList).add(holeMasks);
    return holeList;
  }
}
