/*
 * Chart panel that turns a left-button drag into a value range. Pressing records the start point,
 * dragging draws a full-height XOR rectangle, and releasing converts it to data coordinates and
 * passes the range to the owning HistogramView. Events from other buttons go to the standard
 * ChartPanel handling.
 */
package no.torteno.tools.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import no.torteno.tools.MathUtils;
import no.torteno.tools.axis.ChartUtil;
import no.torteno.tools.range.DoubleRange;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

class SelectionChartPanel extends ChartPanel {

    private final HistogramView<?> owner;
    @Nullable
    private Rectangle2D selectionRect;
    @Nullable
    private Point2D dragStart;

    SelectionChartPanel(HistogramView<?> owner, JFreeChart chart) {
        super(chart, false);
        this.owner = owner;
    }

    @Override public void mousePressed(MouseEvent e) {
        // Presses with other buttons leave dragStart null, so their drag and release events also
        // fall through to ChartPanel.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            super.mousePressed(e);
            return;
        }

        dragStart = e.getPoint();
    }

    @Override public void mouseDragged(MouseEvent e) {
        if (dragStart == null) {
            super.mouseDragged(e);
            return;
        }

        Graphics2D g2 = (Graphics2D)getGraphics();
        // In XOR mode, drawing the same rectangle a second time erases it, which is how the
        // previous frame is removed.
        g2.setXORMode(Color.GRAY);

        if (selectionRect != null) {
            g2.draw(selectionRect); // Remove old rectangle.
        } else {
            selectionRect = new Rectangle2D.Double();
        }

        Rectangle2D dataRect = getScreenDataArea();
        // Clamping keeps the moving edge inside the plot area even when the pointer leaves it.
        double clampedX = MathUtils.clamp(e.getX(), dataRect.getMinX(), dataRect.getMaxX());

        // The rectangle always covers the plot's full height; only its horizontal extent follows
        // the mouse.
        selectionRect.setFrameFromDiagonal(dragStart.getX(), dataRect.getMinY(), clampedX, dataRect.getMaxY());
        g2.draw(selectionRect); // Draw the selection rectangle.

        g2.dispose();
    }

    @Override public void mouseReleased(MouseEvent e) {
        if (dragStart == null) {
            super.mouseReleased(e);
            return;
        }

        // A click with no drag leaves selectionRect null, so no filtering happens and the
        // selection is left unchanged.
        if (selectionRect != null) {
            // Maps screen pixels to axis values; only the minimum and maximum x values are used.
            Rectangle2D selection = ChartUtil.toDataArea(this, selectionRect);
            owner.filterSelection(DoubleRange.of(selection.getMinX(), selection.getMaxX()), e);
            selectionRect = null;
        }

        dragStart = null;

        repaint(); // Hide the rectangle.
    }
}
