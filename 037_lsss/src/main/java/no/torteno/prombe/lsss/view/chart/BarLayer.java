package no.torteno.prombe.lsss.view.chart;

import java.awt.Graphics2D;
import java.util.List;

import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.components.colors.ChartColors;
import no.torteno.lsss.gui.style.Palette;

/**
 * A {@link Layer} drawing three lists of bars: the first over the full
 * height, the other two as strips along the bottom.
 */
class BarLayer extends Layer {
	private final List<Bar> upperBars;
	private final List<Bar> midBars;
	private final List<Bar> lowerBars;
	private final int height;

	BarLayer(List<Bar> upperBars, List<Bar> midBars,
			 List<Bar> lowerBars, int height) {
		this.upperBars = upperBars;
		this.midBars = midBars;
		this.lowerBars = lowerBars;
		this.height = height;
	}

	@Override
	public void paint(Graphics2D graphics) {
		// Paint order sets overlap: upper bars first, then mid, then lower. Lower bars share the
		// mid strip and cover mid bars where they overlap.
		graphics.setColor(ChartColors.HIGHLIGHT);
		upperBars.forEach(s
				-> graphics.fillRect(s.start, 0, s.length, height));
		graphics
				.setColor(Palette.PRIMARY);
		// The strip is the bottom 10 pixels of the layer height.
		midBars.forEach(s -> graphics.fillRect(s.start,
				height - 10, s.length, 10));
		graphics
				.setColor(Palette.SECONDARY);
		lowerBars.forEach(s -> graphics.fillRect(s.start,
				height - 10, s.length, 10));
	}
}
