/*
 * Draws guide outlines at the configured sampling range on both sides of the current data file's
 * transducer shapes. createTarget converts the range to screen units, runs the shapes through two
 * offset sinks that write into one path, and hands that path to PathPainter. describe also watches
 * the range setting itself, so a new value repaints.
 */
package no.torteno.echogram.overlay;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.layer.base.TransducerShapes;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.ui.path.OffsetPathSink;
import no.torteno.tools.ui.path.PathCollector;

/**
 * Draws outlines at the configured range on both sides of the transducer
 * shapes of the current data file.
 */
public final class RangeTool extends BaseLayer {

   private final ProfosDataIndex index;

   /**
    * Creates an instance for a parent layer with the given host component.
    *
    * @param host host component
    */
   public RangeTool(OverlayContext<ProfosPlugin> host, MapModule parent) {
      super(host, parent);
      index = host.getPlugin().getProfosData().getDataIndex();
   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), index.getChangeSet(), index.getPlayback().getTransducerSettings().samplingRange));
   }

   @Override
   protected Painter createTarget() {
      TransducerShapes sel = new TransducerShapes(getView(), index.getCurrentDataFile());
      if (sel.isEmpty()) {
         return emptyTarget;
      }

      Path2D.Float path = new Path2D.Float();

      // The setting is multiplied by the view scale; for example, a value of 50 at scale 2 offsets
      // the outlines by 100 on each side.
      double disRange = index.getPlayback().getTransducerSettings().samplingRange.getValue();
      double range = disRange * getView().getScale();
      sel.accept(new OffsetPathSink(new PathCollector(path), range, 5));
      // The negative offset puts the second outline on the opposite side. Both calls append to the
      // same path, so one draw paints both.
      sel.accept(new OffsetPathSink(new PathCollector(path), -range, 5));

      return new PathPainter(this, path);
   }
}
