/*
 * Painter for the school shapes prepared by SchoolSelectionLayer, with unselected and selected
 * schools drawn in separate colours. Its hit test also records the first school under the tested
 * area in the owning layer's hoveredSchool field, and the layer's tooltip and popup menu read that
 * field.
 */
package no.torteno.prombe.lsss.schools;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.panel.LayerPainter;

/**
 * Highlights PROMBE schools on the echogram.
 */
final class SchoolHighlighter extends LayerPainter {

    private final List<SchoolShape> schools;
    private final List<SchoolShape> selectedSchools;
    final SchoolSelectionLayer owner;

    SchoolHighlighter(
        final SchoolSelectionLayer owner,
        final List<SchoolShape> unselectedSchools,
        final List<SchoolShape> selectedSchools
    ) {
        super(owner);
        this.owner = owner;
        this.schools = unselectedSchools;
        this.selectedSchools = selectedSchools;
    }

    @Override
    protected void draw(final Graphics2D graphics) {
        SchoolShape.drawSchools(graphics, schools, selectedSchools);
    }

    @Override
    public boolean intersects(final Rectangle2D area) {
        // Unselected shapes are tested before selected ones, so where shapes overlap the
        // unselected school is picked; a miss resets hoveredSchool to null.
        owner.hoveredSchool = Stream.concat(schools.stream(), selectedSchools.stream())
            .filter(s -> s.shape().intersects(area))
            .map(SchoolShape::getSchool)
            .findFirst()
            .orElse(null);
        return owner.hoveredSchool != null;
    }

}
