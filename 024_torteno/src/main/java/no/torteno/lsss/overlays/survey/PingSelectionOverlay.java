/*
 * Shows where the selected ping lies and lets the user move the selection by dragging. Recompute
 * needs a selected ping id, a snapshot with data, a ping index the selection hub can resolve, a
 * position for that ping and a vessel position. If any of these is missing it returns null and
 * nothing is drawn. Dragging reuses PingClickOverlay's pingAt, so it only finds pings while that
 * overlay has survey line display data.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.plugin.data.core.DataSnapshot;
import no.torteno.plugin.data.core.PingId;
import no.torteno.plugin.data.core.position.PositionRecord;
import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.selection.SelectionHub;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingSelectionOverlay extends BaseMapOverlay {

  private static final float RADIUS = 4f;

  private final SelectionHub dataModel;
  /**
   * Supplier that mouseDragged asks for the click overlay on each drag event.
   */
  private final Supplier<PingClickOverlay> selectorSupplier = moduleSupplier(PingClickOverlay.class);

  public PingSelectionOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    dataModel = info.plugin().services().selectionHub();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            dataModel.state().pingChanges(),
            dataModel.state().dataChanges()));
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    final PingId id = dataModel.state().selectedPingId();
    final DataSnapshot snapshot = dataModel.state().snapshot();
    if (id != null
        && null != snapshot) {
      // A snapshot that is present but has no data is treated like no snapshot.
      if (null == snapshot.data()) {
        return null;
      }
      final PingIndex pi = dataModel.pingIndexOf(id);
      if (null == pi) {
        return null;
      }
      final GeoPoint pos = pi.getGeographicalPosition();
      final PositionRecord vessel = dataModel.state().navigation().vesselPosition();
      if (null != pos
          && null != vessel) {
        final GeoPoint vesselPos = vessel.position();
        // The ping position and the vessel position are both passed along, together with this
        // overlay and the snapshot.
        return transformed(new PingSelectionDisplayData(this, snapshot, pos, vesselPos));
      }
    }
    return null;
  }

  // Moves the line out of the visible area
  private static void hideLine(Line2D line) {
    line.setLine(-100, -100, -100, -100);
  }

  // Moves the circle out of the visible area
  private static void hideCircle(Ellipse2D circle) {
    GuiUtils.setCircle(circle, new Point2D.Double(-100, -100), 0);
  }

  @Override
  public void onActivate() {
    setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    PingClickOverlay selector = selectorSupplier.get();
    PingIndex pi = selector.pingAt(e.getPoint());
    // pingAt may return null, which is passed on to selectPing unchanged.
    dataModel.selectPing(pi);
  }

}
