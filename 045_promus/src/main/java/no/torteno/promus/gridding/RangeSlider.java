/*
 * Keeps a full value scale, minValue to maxValue, and two adjusters that mark a selected sub-range
 * inside it. A ruler panel and a range panel share this object and draw through drawRuler and
 * drawAdjusters. The mouse listeners on the range panel map pixels back with pixelToValue. Drawing
 * and mapping therefore follow the same orientation rules: stacked measures along the panel width,
 * side by side along its height, and vertical decides which end holds the lower value. Each setter
 * repaints both panels.
 */
package no.torteno.promus.gridding;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

import no.torteno.tools.graphics.TextPainter;

/**
 * A slider with a ruler and two adjusters that select a value range
 */
public class RangeSlider {

    final JPanel rulerPanel = new RulerPanel(this);
    final JPanel rangePanel = new RangePanel(this);

    /**
     * Full scale end points used by pixelToValue; the selected range is held by the adjusters
     * instead.
     */
    float minValue;
    float maxValue;

    final Adjuster minAdjuster;
    final Adjuster maxAdjuster;

    /**
     * Null when no adjuster is hovered.
     */
    @Nullable
    Adjuster hoveredAdjuster;

    /**
     * Ruler tick interval in value units; every multiple of 100 gets a long labelled tick.
     */
    private static final int TICK_SPACING = 10;

    SampleGrid grid;
    private final boolean vertical;
    /**
     * True places the ruler and range panel one above the other and measures along the width;
     * false puts them side by side and measures along the height.
     */
    final boolean stacked;

    public RangeSlider(SampleGrid grid, float minValue, float maxValue, boolean vertical, boolean stacked) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        minAdjuster = new Adjuster(minValue, AdjusterType.MIN_ADJUSTER);
        maxAdjuster = new Adjuster(maxValue, AdjusterType.MAX_ADJUSTER);
        this.grid = grid;
        this.vertical = vertical;
        this.stacked = stacked;

        // Mouse handling is attached to the range panel only.
        rangePanel.addMouseListener(new AdjusterMouseListener(this));
        rangePanel.addMouseMotionListener(new AdjusterMotionListener(this));

    }


    public void setGrid(SampleGrid grid) {
        this.grid = grid;
    }

    /**
     * Moves the lower end of the scale and pushes the min adjuster up to at least the new value;
     * the max adjuster is left as it is.
     */
    public void setMinValue(float value) {
        minValue = value;
        minAdjuster.setValue(Math.max(minAdjuster.getValue(), value));
        rulerPanel.repaint();
        rangePanel.repaint();
    }

    /**
     * Mirror of setMinValue: the max adjuster is pulled down to at most the new value.
     */
    public void setMaxValue(float value) {
        maxValue = value;
        maxAdjuster.setValue(Math.min(maxAdjuster.getValue(), value));
        rulerPanel.repaint();
        rangePanel.repaint();
    }

    public void setMinAdjuster(float value) {
        minAdjuster.setValue(value);
        rulerPanel.repaint();
        rangePanel.repaint();
    }


    public void setMaxAdjuster(float value) {
        maxAdjuster.setValue(value);
        rulerPanel.repaint();
        rangePanel.repaint();

    }

    /**
     * Returns the selected lower bound held by the adjuster, not the scale's minValue.
     */
    public float getMinValue() {
        return minAdjuster.getValue();
    }

    public float getMaxValue() {
        return maxAdjuster.getValue();
    }


    /**
     * Render the ruler for the values from a to b
     *
     * @param g2d The graphics
     */
    final void drawRuler(Graphics2D g2d, double a, double b) {
        Rectangle bounds = new Rectangle(rulerPanel.getSize());

        final int startY = (int) (bounds.getHeight() / 4);
        g2d.drawLine(bounds.x, bounds.y + startY, bounds.x + (int) bounds.getWidth(), bounds.y + startY);

        int halfBigger = 100;
        int spacing = TICK_SPACING;

        // Pixels per value unit; b must exceed a, since equal values divide by zero.
        final double width = bounds.getWidth() / (b - a);

        int bigLineLength = (int) bounds.getHeight() / 2;
        int smallLineLength = (int) bounds.getHeight() / 4;

        final int labelY = (int) (bounds.getHeight() * 3.0 / 4.0);


        // Ticks start at the first multiple of 10 at or above a. Example: a = 0 and b = 250 on a
        // 500-pixel panel give 2 pixels per unit, so value 100 sits at x = 200 when vertical, or
        // 300 when measured from the right edge.
        for (int i = spacing * (int) (Math.ceil(a / spacing)); i < b; i += spacing) {
            final int xPixel = vertical ? (int) (bounds.x + (i - a) * width) : (int) (bounds.x + bounds.getWidth() -
                    (i - a) * width);
            int myLineLength = smallLineLength;
            // Multiples of 100 get the long mark and a label at three quarters of the panel
            // height.
            if (i % halfBigger == 0) {
                // Longer, labelled mark
                myLineLength = bigLineLength;
                TextPainter.drawString(g2d, Integer.toString(i), xPixel, labelY);
            }
            g2d.drawLine(xPixel, bounds.y + startY - myLineLength / 2, xPixel, bounds.y + startY + myLineLength / 2);
        }
    }

    final void drawAdjusters(Graphics2D g2d, double a, double b) {
        Rectangle bounds = new Rectangle(rangePanel.getSize());
        // Pixels per value unit, taken along the width when stacked and along the height
        // otherwise.
        final double width = (stacked ? bounds.getWidth() : bounds.getHeight()) / (b - a);
        if (!stacked) {
            // Side by side, the adjusters lie along the panel height, as pixelToValue measures them.
            for (Adjuster adjuster : new Adjuster[] {minAdjuster, maxAdjuster}) {
                // With vertical set, larger values sit higher, so the offset is taken from the
                // bottom edge.
                int yPixel = vertical ? (int) (bounds.y + bounds.getHeight() - (adjuster.getValue() - a) * width)
                        : (int) (bounds.y + (adjuster.getValue() - a) * width);
                g2d.drawLine(bounds.x, yPixel, bounds.x + (int) bounds.getWidth(), yPixel);
            }
            return;
        }

        // Stacked adjusters are vertical lines. With vertical set, values grow to the right;
        // otherwise they grow leftward from the right edge, matching drawRuler.
        int xPixel = vertical ? (int) (bounds.x + (minAdjuster.getValue() - a) * width) :
                (int) (bounds.x + bounds.getWidth() - (minAdjuster.getValue() - a) * width);

        g2d.drawLine(xPixel, bounds.y, xPixel, bounds.y + (int) bounds.getHeight());

        xPixel = vertical ? (int) (bounds.x + (maxAdjuster.getValue() - a) * width) :
                (int) (bounds.x + bounds.getWidth() - (maxAdjuster.getValue() - a) * width);

        g2d.drawLine(xPixel, bounds.y, xPixel, bounds.y + (int) bounds.getHeight());
    }

    /**
     * Inverse of the drawing map, scaled by minValue and maxValue over the panel's width when
     * stacked or its height otherwise. Example: stacked, vertical, width 500 and a scale of 0 to
     * 1000 turn position 125 into 250.
     */
    final float pixelToValue(float position) {
        if (stacked) {
            return vertical ? position / rangePanel.getWidth() * (maxValue - minValue) + minValue :
                    maxValue - position / rangePanel.getWidth() * (maxValue - minValue);
        }

        return !vertical ? position / rangePanel.getHeight() * (maxValue - minValue) + minValue :
                maxValue - position / rangePanel.getHeight() * (maxValue - minValue);
    }


    public JComponent createComponent() {
        // Stacked gives two rows with the ruler first; otherwise two columns with the ruler on the
        // left.
        JPanel panel = new JPanel(stacked ? new GridLayout(2, 1) : new GridLayout(1, 2));

        panel.add(rulerPanel);
        panel.add(rangePanel);

        rangePanel.setBorder(BorderFactory.createEtchedBorder());

        return panel;
    }
}
