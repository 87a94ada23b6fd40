/*
 * Fills each sector group's arcs as pie wedges and answers hit tests for the overlay layer. The
 * painter shares the layer's state in both directions. draw reads the layer's selector to choose
 * each group's colour, while intersects writes the layer's current source. As a result, a hit test
 * changes which source the layer reports as current.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.panel.LayerPainter;

/**
 * Fills the arcs of each depth map, the selected map's in the active colour and the others in the
 * inactive one. Its hit test sets the layer's map under the pointer.
 */
final class SectorPainter extends LayerPainter {

    /**
     * This is the same object passed to super, kept with its concrete type so that selector and
     * setCurrent can be reached.
     */
    private final SectorLayer owner;
    /**
     * The list is held as given, and both draw and intersects walk it in list order.
     */
    private final List<SectorGroup> groups;

    SectorPainter(final SectorLayer layer, final List<SectorGroup> groups) {
        super(layer);
        this.owner = layer;
        this.groups = groups;
    }

    private static Arc2D toArc(final ArcShape arc) {
        // The arc's angle is in radians and becomes the extent in degrees, always starting at 0
        // degrees. For example, an angle of Math.PI becomes a 180-degree half-disc wedge.
        return new Arc2D.Float(arc.x, arc.y, arc.width, arc.height, 0, (float) Math.toDegrees(arc.angle), Arc2D.PIE);
    }

    @Override
    protected void draw(final Graphics2D g) {
        for (final SectorGroup group : groups) {
            // This is an identity comparison, so a group is active only when its source is the
            // very object the selector returns.
            g.setColor(group.source() == owner.selector.getDepth() ? SectorLayer.ACTIVE_COLOR : SectorLayer.INACTIVE_COLOR);
            for (final ArcShape arc : group.arcs()) {
                g.fill(toArc(arc));
            }
        }
    }

    /**
     * The first map with an arc touching the search box becomes the layer's current map; none
     * clears it.
     */
    @Override
    public boolean intersects(final Rectangle2D searchBox) {
        // Groups are tried in list order, so when two groups' arcs both touch the box, the earlier
        // group wins.
        final SectorGroup hit = groups.stream()
                .filter(group -> group.arcs().stream().anyMatch(arc -> toArc(arc).intersects(searchBox)))
                .findFirst()
                .orElse(null);
        owner.setCurrent(hit == null ? null : hit.source());
        return hit != null;
    }
}
