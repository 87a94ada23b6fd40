/*
 * Builds the outline target shared by the primary and secondary school layers. The constructor
 * picks the school store and the stroke by concrete type, and describe lists the events that make
 * the target stale. createTarget walks the store's schools and keeps those whose box meets the
 * visible bounds. It then sorts their screen rectangles and id labels into a selected and an
 * unselected path for LabeledShapes to draw.
 */
package no.torteno.echogram.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.playback.ColorPalette;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.ui.GraphicsUtil;
import no.torteno.tools.ui.HorizontalAlignment;
import no.torteno.tools.ui.TextLabel;
import no.torteno.tools.ui.VerticalAlignment;

public abstract class LabeledTargetBase extends BaseLayer {

   private final SchoolRegistry model;
   final Stroke stroke;

   LabeledTargetBase(OverlayContext<ProfosPlugin> host, MapModule parent) {
      super(host, parent);
      ProfosSession session = host.getPlugin().getProfosData();
      // A PrimaryTargetLayer reads the omni store with the thick stroke. Any other subclass reads
      // the vertical store with a 2-pixel dashed stroke that draws 3 pixels and skips 6.
      if (this instanceof PrimaryTargetLayer) {
         model = session.getOmniStore();
         stroke = GraphicsUtil.THICK_STROKE;
      } else {
         model = session.getVerticalStore();
         stroke = new BasicStroke(2.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[]{3, 6}, 0.0f);
      }
   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      // Any of these four sources, including the selection of the chosen store, marks the target
      // stale so that createTarget runs again.
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), model.getChangeTracker(), model.getRemovedSchools(), model.getSelection().getChangeTracker()));
   }

   @Override
   protected Painter createTarget() {
      // The selection comes from the same store as the schools, so for a secondary layer it is the
      // vertical store's selection.
      Set<School> selected = model.getSelection().getSchools();
      Path2D.Float unselectedPath = new Path2D.Float();
      Path2D.Float selectedPath = new Path2D.Float();
      List<TextLabel> texts = new ArrayList<>();
      int visibleCount = 0;

      Projection ref = getView().getProjection();
      Rectangle2D vrect = getView().getVisibleBounds();

      for (School school : model.getSchools()) {
         BoxAllPingsAspect boxAspect = school.getAspect(BoxAllPingsAspect.class);
         if (!boxAspect.getBounds().intersects(vrect)) {
            continue;
         }

         Path2D.Float destPath;
         Color color;
         if (selected.contains(school)) {
            destPath = selectedPath;
            color = ColorPalette.green;
         } else {
            destPath = unselectedPath;
            color = ColorPalette.red;
         }

         Rectangle2D rect = ref.toScreenRect(boxAspect.getBounds());
         destPath.append(rect, false);
         // Each label shows the school id at the rectangle's top-right corner, moved 1 pixel
         // inward on both axes, aligned right and top, and coloured like its outline.
         texts.add(new TextLabel(Integer.toString(school.getId()),
                 color, (float) rect.getMaxX() - 1, (float) rect.getMinY() + 1,
                 HorizontalAlignment.RIGHT, VerticalAlignment.TOP, null));

         visibleCount += 1;
      }

      // With no school in view, the empty target is returned instead of a painter with empty
      // paths.
      if (visibleCount == 0) {
         return emptyTarget;
      }

      // Many visible schools are drawn with the thin stroke
      return new LabeledShapes(this, unselectedPath, selectedPath, texts, visibleCount < 1000);
   }

}
