/*
 * Marks the selected ping's position on the map with a small half-transparent orange circle and
 * lets the user drag it to select other pings. The circle is recomputed when the map area or the
 * ping selection changes, and none is drawn when no ping is selected, when the ping has no
 * position, or when it lies outside the map. Dragging asks the PingOverlay module which ping lies
 * under the cursor and makes that ping the selection, which in turn moves the circle through the
 * selection listener.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.PingSelection;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Show the location of the current ping on a map.
 */
public final class PingHighlightOverlay extends BaseMapOverlay {

    /**
     * Orange with alpha 128, about half transparent; CircleDisplayData and PathDisplayData also
     * use this colour.
     */
    public static final Color highlightColor = new Color(
            ColorUtils.ORANGE.getRed(),
            ColorUtils.ORANGE.getGreen(),
            ColorUtils.ORANGE.getBlue(),
            128
    );
    /**
     * Radius in pixels, so the marker keeps the same size on screen at any map zoom.
     */
    private static final float circleRadius = 4f;

    /**
     * Looks up the PingOverlay module through the supplier on each drag instead of holding a
     * direct reference.
     */
    private final Supplier<PingOverlay> pickerSupplier = moduleSupplier(PingOverlay.class);
    private final PingSelection selection;

    public PingHighlightOverlay(ModuleInfo<PromusPlugin> info, MapModule mapModule) {
        super(info, mapModule);

        PromusEngine engine = info.plugin().getEngine();
        selection = engine.getPingSelection();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                createRecomputeListener(),
                List.of(
                        getMapModule().getGeographicalAreaChangeManager(),
                        selection.pingChanges()
                )
        );
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex pingIndex = selection.getPingIndex();
        if (pingIndex == null) {
            return null;
        }

        GeoPoint geo = pingIndex.getGeographicalPosition();
        if (geo == null) {
            return null; // We can't show it if we don't have a position
        }
        if (!getMapModule().getGeoRect().contains(geo)) {
            return null; // Outside the view of the map
        }

        Ellipse2D.Float circle = new Ellipse2D.Float();
        // Places the circle around the ping's pixel position on the current map, using
        // circleRadius.
        GuiUtils.setCircle(circle, getMapModule().getGeoTransform().geoToPix(geo), circleRadius);
        return transformed(new CircleDisplayData(circle));
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The ping found under the cursor is passed to the selection as is, including when
        // findPingAt finds no ping.
        PingIndex pingIndex = pickerSupplier.get().findPingAt(e.getPoint());
        selection.setPingIndex(pingIndex);
    }
}
