/*
 * Holds the non-selected and selected school shapes built by SchoolShapeBuilder and passes both
 * lists to SchoolShape.drawSchools on each paint.
 */
package no.torteno.prombe.lsss.gui.layer.painters;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.prombe.lsss.schools.SchoolShape;

final class ShapePainter extends Painter {
	
    private final List<SchoolShape> inside;
    private final List<SchoolShape> selected;
    
    ShapePainter(List<SchoolShape> inside, List<SchoolShape> selected) {
    	this.inside = inside;
		this.selected = selected;
	}

	@Override
	public void paint(Graphics2D g) {
		SchoolShape.drawSchools(g, inside, selected);
	}

}
