/*
 * Paints the projected outlines of schools for SelectionTool and finds the outline under the
 * cursor. Colours are read from the shared school model at paint time, so selection and group
 * changes show without rebuilding the outline list. Hit testing writes the school it finds into
 * the tool's hovered field, which SelectionTool reads when a click arrives.
 */
package no.torteno.promus.lsss.tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.gui.map.tools.MapToolLayer;
import no.torteno.promus.lsss.school.model.School;
import no.torteno.promus.lsss.ui.style.SchoolColors;
import no.torteno.tools.graphics.GraphicsUtils;

final class SelectionLayer extends MapToolLayer {
   private final List<SchoolOutline> items;
   final SelectionTool owner;

   SelectionLayer(SelectionTool owner, List<SchoolOutline> items) {
      super(owner);
      this.owner = owner;
      this.items = items;
   }

   public void paint(Graphics2D g) {
      School selected = this.owner.model.getSelectedSchool();
      Set<School> grouped = this.owner.model.getGroupedSchools();
      g.setStroke(GraphicsUtils.DEFAULT_STROKE);

      for(SchoolOutline item : this.items) {
         // The selected school takes precedence over group membership, and group membership takes
         // precedence over the per-school colour.
         if (item.school.equals(selected)) {
            g.setColor(Color.RED);
         } else if (grouped.contains(item.school)) {
            g.setColor(SchoolColors.GROUPED_COLOR);
         } else {
            g.setColor(SchoolColors.colorFor(item.school));
         }

         g.draw(item.path);
      }

   }

   public boolean hitTest(Rectangle2D area) {
      // the smallest outline under the cursor wins
      this.owner.hovered = (School)this.items.stream().filter((item) -> {
         return GraphicsUtils.intersects(item.path, area);
      }).min(Comparator.comparingDouble((item) -> {
         Rectangle bounds = item.path.getBounds();
         return bounds.getWidth() * bounds.getHeight();
      })).map((item) -> {
         return item.school;
      }).orElse(null);
      // When no outline intersects the area, hovered is set to null and false is returned.
      return this.owner.hovered != null;
   }
}
