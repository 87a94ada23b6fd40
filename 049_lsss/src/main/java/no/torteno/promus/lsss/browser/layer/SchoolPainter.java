/*
 * Draws the owner's list of line markers with the session's current selection and the thickness
 * parameter's value, both read at each draw.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.panel.LayerPainter;

final class SchoolPainter extends LayerPainter {
    private final List<LineMarker> segments;
    final SchoolLayer owner;


    SchoolPainter(SchoolLayer owner, List segments) {
        super(owner);
        this.owner = owner;
        this.segments = segments;
    }


    @Override
    protected void draw(Graphics2D g) {
        LineMarker.drawAll(g, owner.schoolSet, owner.width.getInt(), segments);
    }
}
