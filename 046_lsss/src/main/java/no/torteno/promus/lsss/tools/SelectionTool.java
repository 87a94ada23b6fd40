/*
 * Lets the user pick schools on the map by clicking their outlines. buildLayer projects each
 * school's geometry outline and keeps those that touch the screen; SelectionLayer then sets the
 * hovered school during hit testing, and a click passes it to the school model. The layer is
 * refreshed on view, school list, selection, group and style changes, and is rebuilt on school
 * events of type 100.
 */
package no.torteno.promus.lsss.tools;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.ToolContext;
import no.torteno.lsss.gui.map.MapOverlay;
import no.torteno.lsss.gui.map.tools.MapTool;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.school.model.School;
import no.torteno.promus.lsss.school.model.SchoolEvent;
import no.torteno.promus.lsss.school.model.SchoolModel;
import no.torteno.promus.lsss.school.model.extension.geometry.SchoolGeometry;
import no.torteno.tools.listening.ListenerRegistry;
import no.privenix.lsss.api.util.observing.Observable;

import org.jspecify.annotations.Nullable;

public final class SelectionTool extends MapTool {
   final SchoolModel model;
   /**
    * Written by SelectionLayer.hitTest and cleared by resetState; null means no outline is under
    * the cursor.
    */
   @Nullable School hovered;

   public SelectionTool(ToolContext<PromusApplication> owner, MapOverlay overlay) {
      super(owner, overlay);
      this.model = ((PromusApplication)owner.getApplication()).getEngine().getSchoolModel();
   }

   protected void bindListeners(ListenerRegistry binder) {
      binder.triggerOn(this.getRefreshTrigger(), List.of(this.getMapView().getViewChanges(), this.model.getSchoolListChanges(), this.model.getSelectionChanges(), this.model.getGroupChanges(), this.model.getStyleChanges()));
      binder.subscribe((Observable)this.model.getEvents(), (Consumer)this.wrapListener((SchoolEvent event) -> {
         if (event.getType() == 100) {
            this.rebuildLayer();
         }

      }));
   }

   protected void resetState() {
      this.hovered = null;
   }

   public void applyCursor() {
      this.setToolCursor(Cursor.getPredefinedCursor(12));
   }

   public void onMouseClick(MouseEvent e) {
      if (this.hovered != null) {
         // With Control held, the school is added to the current selection; otherwise it replaces
         // the selection.
         if (e.isControlDown()) {
            this.model.addToSelection(List.of(this.hovered));
         } else {
            this.model.select(this.hovered);
         }
      }

   }

   protected Layer buildLayer() {
      // The set joins listed and grouped schools, so a school that is in both gets a single
      // outline.
      Set<School> all = new HashSet(this.model.getSchools());
      all.addAll(this.model.getGroupedSchools());
      Rectangle visible = this.getMapView().getScreenBounds();
      List<SchoolOutline> shapes = all.stream().map((shape) -> {
         SchoolGeometry shapeGeometry = (SchoolGeometry)shape.getExtensions().get(SchoolGeometry.class);
         Path2D path2D = shapeGeometry.getOutline().toPath(this.getMapView().getProjection());
         // Outlines that miss the screen rectangle become null and are filtered out, so a set that
         // lies wholly off screen yields EMPTY_LAYER.
         return path2D.intersects(visible) ? new SchoolOutline(shape, path2D) : null;
      }).filter(Objects::nonNull).toList();
      return shapes.isEmpty() ? EMPTY_LAYER : new SelectionLayer(this, shapes);
   }
}
