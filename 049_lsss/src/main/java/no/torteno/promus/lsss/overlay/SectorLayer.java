/*
 * Turns every depth map held by the depth engine's map controller into a group of screen arcs and
 * hands them to SectorPainter. A click makes the map last passed to setCurrent the selection.
 * buildSectors projects each entry of each map to the screen. It drops entries that have no
 * position or lie outside the visible bounds, and it drops maps left with no arcs; an empty result
 * gives the empty target. On a click, the map's first ping is selected on the cursor, the map is
 * stored as the selected depth, and the scene camera is pointed at that entry's position. Redraws
 * follow map, view and selected-depth changes.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.scene.SceneLayer;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.engine.core.DepthMap;
import no.torteno.promus.lsss.engine.core.SelectedDepth;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class SectorLayer extends BaseLayer {

    /**
     * Green and red at alpha 100 of 255, visible to the package.
     */
    static final Color ACTIVE_COLOR = new Color(0, 255, 0, 100);
    static final Color INACTIVE_COLOR = new Color(255, 0, 0, 100);

    private final DepthEngine sectorMap;
    private final DepthCursor sectorIndex;
    
    /**
     * The engine's selected depth: a click writes it, and its changes trigger a repaint.
     */
    final SelectedDepth selector;

    /**
     * A null value here makes handleClick do nothing.
     */
    @Nullable
    DepthMap current;
    
    public SectorLayer(final PromusPlugin plugin, final OverlayContext<?> view, final MapModule parent) {
        super(view, parent);
        PromusEngine engine = plugin.getEngine();

        this.sectorMap = engine.getDepthEngine();
        this.sectorIndex = engine.getCursor();
        this.selector = engine.getSelectedDepth();
    }

    @Override
    protected void describe(final DependencyEmitter registry) {
        registry.register(getInvalidator(), List.of(this.sectorMap.getMapController().getChanged(), getView().getViewChanges(),
                this.selector.getChanged()));
    }

    @Override
    protected Painter createTarget() {
        // The arcs are rebuilt on every createTarget call and nothing is kept between paints.
        List<SectorGroup> sectorCache = buildSectors();

        if (sectorCache.isEmpty()) {
            return emptyTarget;
        }
        return new SectorPainter(this, sectorCache);
    }
    
    private List<SectorGroup> buildSectors() {
        Rectangle2D bounds = getView().getVisibleBounds();
        Projection transform = getView().getProjection();
        
        return sectorMap.getMapController().getEntries().stream().map(group -> {
            // Each entry pairs a ping index with a value that carries a position, a size and an
            // orientation transform.
            List<ArcShape> shapes = group.getMap().entrySet().stream().map(entry -> {
                final GeoPoint coordinate = entry.getKey().getGeographicalPosition();
                if (coordinate == null) {
                    return null;
                }
                if (!bounds.contains(coordinate.toPoint2D())) {
                    return null;
                }
                final Vector3 position = entry.getValue().getPosition();

                final Vector3 size = entry.getValue().getSize();
                
                final Transform orientationTransform = entry.getValue().getOrientation();

                // The rotated position; its x and y offset the ping's geographic coordinate.
                final Vector3 pos2d = orientationTransform.transformPoint(position);

                // Angle between the x axis scaled by size.x and its rotated copy, taken from the
                // x-y dot product over the full 3D lengths. The result is in [-π, π], with the sign
                // of the turn about z (counter-clockwise positive). For example, a 90° turn about z
                // gives (0, sx, 0), so the dot product is 0 and the angle is π/2.
                final Vector3 source = new Vector3(size.getX(), 0, 0);
                final Vector3 target = orientationTransform.transformDirection(source);
                final double angle = Math.copySign(Math.acos((target.getX() * source.getX() + target.getY() * source.getY())
                        / (source.length() * target.length())), target.getY() * source.getX() - target.getX() * source.getY());

                final GeoPoint begin = GeoMath.offset(coordinate, new Point2D.Double(pos2d.getX(), pos2d.getY()));
                // The end corner adds the size's x and y to the rotated position without rotating
                // the size.
                final GeoPoint end = GeoMath.offset(coordinate,
                        new Point2D.Double(pos2d.getX() + size.getX(), pos2d.getY() + size.getY()));

                Point2D beginCoordinate = transform.toScreen(begin);
                Point2D endCoordinate = transform.toScreen(end);
                
                // The extent is the difference of the absolute screen coordinates. For example,
                // begin (120, 80) and end (150, 60) give (30, 20).
                final Point2D.Double extent = new Point2D.Double(
                        Math.abs(Math.abs(beginCoordinate.getX()) - Math.abs(endCoordinate.getX())),
                        Math.abs(Math.abs(beginCoordinate.getY()) - Math.abs(endCoordinate.getY())));

                return new ArcShape(beginCoordinate, extent, angle);
            }).filter(Objects::nonNull).toList();
            // Groups with no visible arcs are dropped, so the painter only receives non-empty
            // groups.
            if (shapes.isEmpty()) {
                return null;
            }
            return new SectorGroup(group, shapes);
        }).filter(Objects::nonNull).toList();
    }
    
    @Override
    public void applyCursor() {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void handleClick(final MouseEvent e) {
        if (this.current != null) {
            // The lowest ping key of the map is the ping that gets selected.
            final PingIndex tail = this.current.getMap().firstKey();

            // The cursor is set first, then the selected depth, then the camera moves.
            this.sectorIndex.select(tail);
            this.selector.setDepth(current);

            SceneLayer scene = getLayers().find(SceneLayer.class);
            final Vector3 position = this.current.getMap().get(tail).getPosition();
            scene.getCamera().lookAt(position);
            scene.getCamera().update();
        }
    }
    
    void setCurrent(@Nullable DepthMap current) {
        // The comparison is by reference. Passing the same map again causes no rebuild; a
        // different map or null runs the invalidator.
        if (this.current != current) {
            this.current = current;
            getInvalidator().run();
        }
    }
    
}
