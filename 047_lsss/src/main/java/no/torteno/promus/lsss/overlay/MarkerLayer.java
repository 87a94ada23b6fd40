/*
 * Map overlay that draws every cached ping snapshot as a set of rotated, filled ellipses, one for
 * each ping that has a location, and lets the user pick one. buildEntries turns each ping's
 * position, size and rotation into screen geometry when the painter is created. MarkerPainter then
 * calls drawEntries to paint and selectEntries to hit-test that same list. A rectangle selection
 * stores the last hit marker in selectedId and selectedKey, and a later mouse click makes that
 * snapshot current. The click moves the current time to its first ping, selects it in the sorter
 * and points the fan view at that ping.
 */
package no.torteno.promus.lsss.overlay;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.display.Painter;
import no.torteno.lsss.display.ToolContext;
import no.torteno.lsss.display.map.MapLayer;
import no.torteno.lsss.display.map.tools.MapTool;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.gui.fan.FanCutoffSettings;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.session.PingSnapshot;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SelectionHolder;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.events.ListenerRegistry;
import no.torteno.tools.events.Notifier;
import no.torteno.tools.events.Trigger;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.geo.ScreenMapping;
import no.torteno.tools.math.linear.Position;
import no.torteno.tools.math.linear.Rotation;

/**
 * Map overlay drawing the pings of each snapshot as ellipses.
 */
public class MarkerLayer extends MapTool
{
    /**
     * Half-transparent green (alpha 100 of 255) given to groups that were not hit by the last
     * selection.
     */
    final static Color DEFAULT_COLOR = new Color(0, 255, 0, 100);
    /**
     * Half-transparent red used for groups hit by a selection and for the snapshot the sorter
     * holds as selected.
     */
    private final static Color HIGHLIGHT_COLOR = new Color(255, 0, 0, 100);
    private final SessionController  dataModel;
    private final SelectionHolder  trackModel;
    private final SampleSelector  positionModel;
    /**
     * -1 means no marker is picked; onMouseClick acts only when this is not -1, and selectEntries
     * always sets it together with selectedKey.
     */
    private long            selectedId = -1;
    private PingSnapshot    selectedKey;

    public MarkerLayer(ToolContext ctx, MapLayer layer)
    {
        super(ctx, layer);
        PromusModule module = getExtension(PromusModule.class);
        ProjectContext mappingModel = module.getState();
        dataModel = mappingModel.getSchoolLookup();
        positionModel = mappingModel.getGradeLookup();
        trackModel = mappingModel.getSorter();
    }

    @Override
    protected void registerListeners(ListenerRegistry obs)
    {
        // Snapshot cache changes and view changes both call for a repaint, because the shapes'
        // screen coordinates are fixed when the painter is created.
        obs.listen(getRedraw(),
              dataModel.getCache().getChanges(),
              getMapView().getViewChanged());
        // Sorter selection changes go to refresh, so the red highlight follows a selection made
        // outside this map.
        obs.listen((Notifier) trackModel.getChanges(),
              (Trigger) this::refresh);
    }

    @Override
    protected Painter createPainter()
    {
        // Shapes are computed once here in screen space; a view change therefore needs a new
        // painter rather than just a repaint.
        return new MarkerPainter(this,
                                 buildEntries());
    }

    private List<MarkerGroup> buildEntries()
    {
        ScreenMapping mapping = getMapView().getMapping();
        // Each snapshot gets a group, even one whose pings all lack a location; such a group stays
        // empty and draws nothing.
        List<PingSnapshot> snapshots = dataModel.getCache().getSnapshots();
        List<MarkerGroup> entries = new ArrayList<>(snapshots.size());
        for (PingSnapshot feature : snapshots)
        {
            List<MarkerShape> shapes = new ArrayList<>(feature.getPings().size());
            entries.add(new MarkerGroup(feature, shapes));
            feature.getPings().forEach((slot, data) ->
                                       {
                                           Projection where = slot.getLocation();
                                           // Pings without a geographic location cannot be placed
                                           // on the map and are skipped.
                                           if (where==null)
                                               return;
                                           Position pos = data.getPosition();
                                           Position size = data.getSize();
                                           Rotation rot = data.getRotation();
                                           // The ping position, transformed by its rotation,
                                           // serves as the x/y offset of the ellipse centre from
                                           // the ping location.
                                           Position center = rot.transformPosition(pos);
                                           Position front = new Position(size.x, 0, 0);
                                           Position frontRot = rot.rotate(front);
                                           // Signed angle in radians between the x-axis vector and
                                           // its rotated image, taken in the x-y plane and negated
                                           // for the screen, whose y axis points down (north up);
                                           // atan2 keeps it within -pi to pi. Example: size.x 2 and
                                           // a 90 degree turn about z give frontRot (0, 2, 0), a
                                           // zero dot product and an angle of -pi/2.
                                           double angle = atan2(frontRot.x*front.y - frontRot.y*front.x,
                                                                frontRot.x*front.x + frontRot.y*front.y);
                                           // indicator in projected coordinates
                                           Projection geoCenter = CoordinateTransforms
                                                   .offset(where,
                                                                                                     new Point2D.Double(center.x,
                                                                                                                                  center.y));
                                           // The front point is offset by centre plus size, so the
                                           // screen distance between the two points gives the
                                           // ellipse extent.
                                           Projection geoFront = CoordinateTransforms
                                                   .offset(where,
                                                                                                     new Point2D.Double(center.x + size.x,
                                                                                                                                  center.y + size.y));
                                           Point2D screenCenter = mapping.toScreen(geoCenter);
                                           Point2D screenFront = mapping.toScreen(geoFront);
                                           // find semi-major axes, these are end-ends of ellipse
                                           Point2D.Double
                                                   screenSize = new Point2D.Double(abs(abs(screenCenter.getX())-abs(screenFront.getX())),
                                                                                   abs(abs(screenCenter.getY())-abs(screenFront.getY())));
                                           // The ping id is kept so that a selection can record
                                           // which marker was hit.
                                           shapes.add(new MarkerShape(screenCenter, screenSize,
                                                                      angle, data.getId()));
                                       });
        }
        return entries;
    }

    void drawEntries(Graphics2D gra, List<MarkerGroup> entries)
    {
        // Each shape changes the transform by translating and rotating, so the original is saved
        // and restored after every oval.
        AffineTransform orig = gra.getTransform();
        for (MarkerGroup item : entries)
        {
            // The sorter's selected snapshot is always red, whatever colour the last rectangle
            // selection gave its group.
            if (item.key.equals(trackModel.getSelected()))
                gra.setColor(HIGHLIGHT_COLOR);
            else
                gra.setColor(item.color);
            for (MarkerShape shape : item.shapes)
            {
                gra.translate(shape.centerX, shape.centerY);
                gra.rotate(shape.angle);
                // Width and height are semi-axes, so the box runs from minus to plus each one;
                // semi-axes (30, 10) give the box (-30, -10, 60, 20), and the int casts drop any
                // fractions.
                gra.fillOval(-(int) shape.width,
                             -(int) shape.height,
                             (int) (2*shape.width),
                             (int) (2*shape.height));
                gra.setTransform(orig);
            }
        }
    }

    /**
     * @return true if any marker center lies inside the selection
     */
    boolean selectEntries(Rectangle2D sel,
                          List<MarkerGroup> shapes)
    {
        // When several centres fall inside the rectangle, the last one in iteration order sets
        // selectedId and selectedKey.
        boolean ret = false;
        for (MarkerGroup group: shapes)
        {
            boolean hit = false;
            // Every group is visited, so a group that the rectangle misses falls back to the
            // default colour.
            for (MarkerShape shape: group.shapes)
            {
                if (sel.contains(shape.centerX, shape.centerY))
                {
                    hit = true;
                    ret = true;
                    selectedId = shape.id;
                    selectedKey = group.key;
                }
            }
            // The group turns red if at least one of its marker centres is inside the rectangle.
            if (hit)
                group.color = HIGHLIGHT_COLOR;
            else
                group.color = DEFAULT_COLOR;
        }
        refresh();    // repaint with the updated group colors
        // nothing hit: forget the previous selection
        if (!ret)
        {
            selectedId = -1;
            selectedKey = null;
        }
        return ret;
    }

    @Override
    public void activateCursor(boolean active)
    {
        if (active)
            setToolCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void onMouseClick(MouseEvent e)
    {
        // Acts only on a marker picked by a previous rectangle selection; otherwise the click does
        // nothing.
        if (selectedId!=-1)
        {
            // The snapshot's first ping key becomes the current time, and its position sets where
            // the fan view looks.
            TimeSlot key = selectedKey.getPings().firstKey();
            positionModel.setCurrentTime(key);
            trackModel.setSelected(selectedKey);
            // After the shared selection is updated, the fan cutoff tool's view is aimed at that
            // ping and updated so it shows the same school.
            FanCutoffSettings set = getToolbox().getTool(FanCutoffSettings.class);
            Position pos = selectedKey.getPings().get(key).getPosition();
            set.getView().lookAt(pos);
            set.getView().update();
        }
    }
}
