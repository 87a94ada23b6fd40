/*
 * Totals hole results over all HoleFinder aspects of a school: the number of holes and the largest
 * and smallest relative hole size. The totals are recomputed only when render is called with
 * clearHistory, and getItems exposes them in that order.
 */
package no.torteno.promus.lsss.holes;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.model.values.FloatValue;
import no.torteno.korona.model.values.IntValue;
import no.torteno.korona.model.values.NumericValue;
import no.torteno.korona.model.values.Value;
import no.torteno.promus.common.grid.GridSpec;
import no.torteno.promus.lsss.school.SaveJobScheduler;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.NodeGroup;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.model.Viewport;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.settings.Tag;

public class HoleStatistics extends Renderer {

  private final IntValue totalHoles
          = new IntValue(new Tag("TotalNbrHoles", "Total # holes"), "");
  private final FloatValue maxVolume
          = new FloatValue(new Tag("MaxVolume", "Max volume"), "%", "%.2f");
  private final FloatValue minVolume
          = new FloatValue(new Tag("MinVolume", "Min volume"), "%", "%.2f");

  protected HoleStatistics(NodeGroup<? extends Renderer> aThis) {
    super(aThis);
  }

  @Override
  public void render(School model, Viewport aViewport, GridSpec grid, ProgressListener aListener, boolean clearHistory, SaveJobScheduler aSaveHook) {
    if (clearHistory) {
      // Starts from extreme values, so the first size seen replaces both the maximum and the
      // minimum.
      maxVolume.set(-3.4028235E38F);
      minVolume.set(Float.MAX_VALUE);
      totalHoles.set(0);
      for (HoleFinder hf : model.getAspects(HoleFinder.class)) {
        totalHoles.set(totalHoles.get() + hf.getNumberOfHoles());
        // Sizes are read as FloatValue through a raw cast of the finder's list.
        for (FloatValue value : (List<FloatValue>) (List) hf.getRelativeSize().getValues()) {
          if (value.get() > maxVolume.get()) {
            maxVolume.set(value.get());
          }
          if (value.get() < minVolume.get()) {
            minVolume.set(value.get());
          }
        }
      }
      // With no holes both extremes would keep their starting values, so both are reported as
      // zero.
      if (totalHoles.get() == 0) {
        maxVolume.set(0.0F);
        minVolume.set(0.0F);
      }
    }
  }

  @Override
  public List<? extends Value> getItems() {
    return Arrays.asList(new NumericValue[]{totalHoles, maxVolume, minVolume});
  }
}
