/*
 * Draws each candidate outline in a colour set by its role, and picks the school under a search
 * box for SelectionLayer. The current school is red, other selected schools use the endpoint
 * colour, and the rest use their own school colour, checked in that order. intersects stores its
 * pick in the layer's selected field as a side effect, so a click acts on the most recently tested
 * box.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.browser.color.SchoolColors;
import no.torteno.tools.ui.Dialogs;

final class SelectionPainter extends LayerPainter {

    private final List<SelectionCandidate> candidates;
    
    final SelectionLayer owner;
    
    SelectionPainter(final SelectionLayer layer, final List<SelectionCandidate> candidates) {
        super(layer);
        this.owner = layer;
        this.candidates = candidates;
    }

    @Override
    protected void draw(final Graphics2D g) {
        final School selected = this.owner.model.getCurrentSchool();
        final Set<School> endpoints = this.owner.model.getSelectedSchools();

        g.setStroke(Dialogs.DEFAULT_STROKE);

        for (final SelectionCandidate candidate : candidates) {
            if (candidate.school().equals(selected)) {
                g.setColor(Color.RED);
            } else if (endpoints.contains(candidate.school())) {
                g.setColor(SchoolColors.ENDPOINT_COLOR);
            } else {
                g.setColor(SchoolColors.colorOf(candidate.school()));
            }
            g.draw(candidate.shape());
        }
    }

    @Override
    public boolean intersects(final Rectangle2D searchBox) {
        // Among outlines that touch the box, the one with the smallest bounding area wins. For
        // example, a 10×20 outline (area 200) beats an overlapping 30×30 one (area 900).
        owner.selected = candidates.stream()
                .filter(candidate -> Dialogs.outlineIntersects(candidate.shape(), searchBox))
                .min(Comparator.comparingDouble(candidate -> candidate.shape().getBounds().getWidth() * candidate.shape().getBounds().getHeight()))
                .map(SelectionCandidate::school)
                .orElse(null);
        // A miss also sets selected to null, so a following click does nothing.
        return this.owner.selected != null;
    }
    
}
