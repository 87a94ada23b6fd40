/*
 * Paints a horizontal scale bar with end ticks and a metre label for the distance currently
 * visible. setRange picks a round tick length from the range; paintComponent draws that length as
 * a fraction of the panel width, near the right or left edge.
 */
package no.torteno.promus.lsss.display.overlay;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import no.torteno.tools.TextFormat;
import no.torteno.tools.swing.SwingTools;
import no.torteno.tools.swing.TextPainter;

final class ScaleBar extends JPanel {

	private float tickLength;

	private String label = "";

	private float range;

	private final boolean rightAligned;

	ScaleBar(boolean rightAligned) {
		setFont(getFont().deriveFont(8f));
		setRange(400);
		this.rightAligned = rightAligned;
	}

	@SuppressWarnings("RealToInteger")
	final void setRange(float range) {
		// A NaN range or an unchanged range leaves the tick, label and painting as they are.
		if (Float.isNaN(range) || this.range == range) {
			return;
		}

		this.range = range;
		// Tick length is the largest power of ten not above 40 % of the range
		double zoomed = 0.4 * this.range;
		// For example, range 400 gives 160, log10 about 2.2, exp 2, so the tick is 100 and the
		// label "100 m".
		int exp = (int) Math.floor(Math.log10(zoomed));

		tickLength = (float) Math.pow(10, exp);
		label = TextFormat.format("%.0f m", tickLength);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setStroke(SwingTools.DEFAULT_STROKE);
		int height = getHeight();
		int fullLength = getWidth();
		int y = height / 4;
		float portion = tickLength / range;
		// With tick 100, range 400 and width 200, portion is 0.25; right-aligned gives x1 = 140
		// and x2 = 190, ending at 95 % of the width.
		int x1 = rightAligned ? (int) (fullLength * (0.95 - portion))
				: (int) (fullLength * 0.05);
		int x2 = x1 + (int) (fullLength * portion);
		g.drawLine(x1, y, x2, y);
		g.drawLine(x1, y, x1, 0);
		g.drawLine(x2, y, x2, 0);
		float strWidth = g2.getFontMetrics().stringWidth(label);
		TextPainter.drawString(g2, label, (x1 + x2 - strWidth) / 2f + 2,
				height - 0.1f);
	}
}
