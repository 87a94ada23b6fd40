/*
 * Map tool that marks the current ping's position with a small accent-coloured dot and lets the
 * user drag it along the track. The dot's screen point is worked out anew on every paint, from the
 * grade lookup's current TimeSlot through the map mapping. On a drag, the LocationTool found at
 * activation turns the mouse point into a ping, which becomes current. onActivate must therefore
 * run before moveToMouse. PointPainter calls drawMarker to paint and hitsMarker to hit-test.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.map.MapLayer;
import no.torteno.lsss.display.map.tools.MapTool;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.tools.Holder;
import no.torteno.tools.events.ListenerRegistry;
import no.torteno.tools.events.Trigger;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.ui.UiColors;

import org.jetbrains.annotations.Nullable;

/**
 * Map tool showing the current ping position as a dot; dragging moves it.
 */
public class PointMarkerTool extends MapTool
{
    /**
     * The UI accent colour at alpha 128 of 255; TrackPath fills the beam fan with it too.
     */
    public final static Color MARKER_COLOR
            = new Color(UiColors.ACCENT.getRed(),
                        UiColors.ACCENT.getGreen(),
                        UiColors.ACCENT.getBlue(),
                        128);
    /**
     * Used as the dot's full width and height, so the dot spans 8 pixels with 4 on each side of
     * the centre.
     */
    private final static float MARKER_RADIUS = 8f;
    /**
     * Filled in onActivate with the toolbox's LocationTool; moveToMouse reads it from here.
     */
    private final Holder<LocationTool> pickers = new Holder<>();
    private final SampleSelector positions;

    public PointMarkerTool(ToolContext ctx, MapLayer layer)
    {
        super(ctx, layer);
        PromusModule ext = getExtension(PromusModule.class);
        positions = ext.getState().getGradeLookup();
    }

    @Override
    public void onActivate()
    {
        super.onActivate();
        pickers.set(getToolbox().getTool(LocationTool.class));
    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        // A change of current ping only triggers refresh, since the dot's position is read at
        // paint time.
        obs.listen(positions.getSelection(),
              (Trigger) this::refresh);
    }

    @Override
    protected Painter createPainter()
    {
        return new PointPainter(this);
    }

    void drawMarker(Graphics2D gra)
    {
        // No dot is drawn when there is no current ping or the ping has no location.
        Point2D center = currentPoint();
        if (center==null)
            return;
        float  x = (float) center.getX();
        float  y = (float) center.getY();
        gra.setColor(MARKER_COLOR);
        gra.fill(new Ellipse2D.Float(x - MARKER_RADIUS/2, y - MARKER_RADIUS/2,
                                     MARKER_RADIUS, MARKER_RADIUS));
    }

    @Nullable
    private Point2D currentPoint()
    {
        TimeSlot ping = positions.getCurrentTime();
        if (ping==null)
            return null;
        Projection projected = ping.getLocation();
        if (projected==null)
            return null;
        return getMapView().getMapping().toScreen(projected);
    }

    /**
     * @return true if point is inside the selection
     */
    boolean hitsMarker(Rectangle2D selectionRectangle)
    {
        // Uses the same screen point as the drawing, so the dot counts as hit only when its centre
        // is inside the rectangle.
        Point2D current = currentPoint();
        return current!=null
               &&selectionRectangle.contains(current);
    }

    @Override
    public void activateCursor(boolean active)
    {
        if (active)
            setToolCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    @Override
    public void moveToMouse(MouseEvent e)
    {
        // find the ping that matches this point
        TimeSlot ping = pickers.get().locateAt(e.getPoint());
        // The ping found under the mouse is passed on as is, including null when no ping lies
        // there.
        positions.setCurrentTime(ping);
    }
}
