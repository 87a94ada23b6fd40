/*
 * Paints three lists of bars in one pass. Left bars are full-height highlight columns, while
 * middle and right bars are 10-pixel strips along the bottom edge, each in its own marker color.
 * Right bars are drawn last, so where they overlap middle bars they cover them.
 */
package no.torteno.prombe.lsss.gui.layer.painters;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.ui.widgets.Colors;

final class BarChartPainter extends Painter {
	
    private final List<Bar> leftBars;
    private final List<Bar> middleBars;
    private final List<Bar> rightBars;
	private final int height;
    
    BarChartPainter(List<Bar> leftBars, List<Bar> middleBars, List<Bar> rightBars, int height) {
    	this.leftBars = leftBars;
    	this.middleBars = middleBars;
    	this.rightBars = rightBars;
    	this.height = height;
	}

	@Override
	public void paint(Graphics2D g) {
		g.setColor(Colors.HIGHLIGHT);
		leftBars.forEach(m -> g.fillRect(m.start, 0, m.length, height));
		
		g.setColor(Colors.MARKER);
		middleBars.forEach(m -> g.fillRect(m.start, height - 10, m.length, 10));
		
		g.setColor(Colors.SECOND_MARKER);
		rightBars.forEach(m -> g.fillRect(m.start, height - 10, m.length, 10));
	}

}
