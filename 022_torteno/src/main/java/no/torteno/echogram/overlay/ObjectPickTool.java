package no.torteno.echogram.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.layer.base.TransducerShapes;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.DependencyEmitter;

import org.jspecify.annotations.Nullable;

/**
 * Outlines the transducer shapes of the current data file and selects the
 * transducer under a mouse click.
 */
public final class ObjectPickTool extends BaseLayer {

   private final ProfosDataIndex index;

   /**
    * Creates an instance for a parent layer with the given host component.
    *
    * @param pServiceHost host component
    */
   public ObjectPickTool(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
      index = pServiceHost.getPlugin().getProfosData().getDataIndex();

   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      // Rebuild on view changes and on the index's change set.
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), index.getChangeSet()));
   }

   @Override
   public void applyCursor() {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
   }

   @Override
   public void handleClick(MouseEvent event) {
      // A click outside every outline, or while the target is empty, gives null, and that null is
      // passed to applyPing, which ignores it.
      Ping target
              = findObjectAt(event.getPoint());
      index.applyPing(target);
   }

   @Override
   protected Painter createTarget() {
      TransducerShapes sel = new TransducerShapes(getView(), index.getCurrentDataFile());
      // The highlighter keeps the shapes so that findObjectAt can hit-test them later.
      return sel.isEmpty() ? emptyTarget : new PickHighlighter(this, sel);
   }

   /**
    * Only the last built target is consulted. With the empty target this returns null.
    * PointSelectTool also relies on this method.
    */
   public @Nullable Ping findObjectAt(Point2D point) {
      if (getTarget() instanceof PickHighlighter pickHighlighter) {
         return pickHighlighter.pickTarget.pick(point);
      }
      return null;
   }
}
