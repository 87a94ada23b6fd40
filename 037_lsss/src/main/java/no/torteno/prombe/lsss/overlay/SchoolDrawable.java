/*
 * Draws prebuilt school outlines and finds which school lies under the pointer. SchoolLayer passes
 * in two lists of school/path pairs, one for unselected and one for selected schools. Drawing
 * strokes both lists with a dashed line. Hit testing writes the school it finds into the layer's
 * hoveredSchool field, which the layer's tooltip and context menu then read.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.display.echogram.layers.LayerDrawable;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.Pair;

class SchoolDrawable extends LayerDrawable {
    /**
     * Holds the outlines of schools that are not in the selection, as built by SchoolLayer.
     */
    private final List<Pair<School, Path2D.Float>> hoveredPaths;
    private final List<Pair<School, Path2D.Float>> selectedPaths;

    final SchoolLayer layer;

    SchoolDrawable(SchoolLayer layer, List<Pair<School, Path2D.Float>> paths, List<Pair<School, Path2D.Float>> selectedPaths) {
        super(layer);
        this.layer = layer;
        this.selectedPaths = selectedPaths;
        this.hoveredPaths = paths;
    }

    @Override
    protected void drawSchools(Graphics2D g) {
        // Dashed outline; selected schools in red
        g.setStroke(new BasicStroke(2, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10, new float[]{3, 5}, 0));
        g.setColor(PrombeColors.CYAN);
        hoveredPaths.forEach(t -> g.draw(t.getSecond()));
        // Selected outlines are drawn after the others, so they sit on top wherever outlines
        // overlap.
        g.setColor(Color.RED);
        selectedPaths.forEach(t -> g.draw(t.getSecond()));
    }

    @Override
    public boolean hitTest(Rectangle2D rectangle2D) {
        // Remember the first school under the given area
        layer.hoveredSchool = Stream.concat(hoveredPaths.stream(), selectedPaths.stream())
                .filter(p -> p.getSecond().intersects(rectangle2D))
                .map(Pair::getFirst)
                .findFirst()
                .orElse(null);
        return layer.hoveredSchool != null;
    }
}
