/*
 * Keeps a ruler's bounds and two adjusters for a selected sub-range, and paints them on two panels
 * that createPanel lays out. The ruler panel draws ticks between the bounds; the bar panel draws
 * the adjusters and is the only one given mouse listeners. The stacked and horizontal flags decide
 * the axis used and its direction, and drawRuler, drawAdjusters and pixelToValue keep to the same
 * mapping so an adjuster lands where it is drawn. Every setter repaints both panels.
 */
package no.torteno.promus.depthrange;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * A ruler with two adjusters that select a range of the grid's x values; releasing an adjuster moves the grid's
 * origin or width to it.
 */
public class DepthRangeEditor {

    /**
     * Both panels paint from this editor's adjusters and range.
     */
    final JPanel rulerPanel = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Paints with the bounds read at paint time, so a change of minValue or maxValue shows
            // on the next repaint.
            drawRuler((Graphics2D) g, minValue, maxValue);
        }
    };
    final JPanel barPanel = new JPanel() {
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            drawAdjusters((Graphics2D) g, minValue, maxValue);
        }
    };

    /**
     * minValue and maxValue are the bounds of the ruler. The adjusters hold the selected
     * sub-range.
     */
    float minValue;
    float maxValue;

    /**
     * Both start at the ruler's bounds, so the initial selection is the whole range.
     */
    final Adjuster minAdjuster;
    final Adjuster maxAdjuster;

    /**
     * May be null, so code reading it must check it.
     */
    @Nullable
    Adjuster activeAdjuster;

    /**
     * Tick step in value units; the long labelled ticks at multiples of 100 are fixed in
     * drawRuler.
     */
    private static final int TICK_SPACING = 10;

    SampleGrid depthSource;
    final boolean horizontal;
    /**
     * Stacked chooses the layout and the axis measured, width or height; horizontal chooses which
     * end of that axis the values start from.
     */
    final boolean stacked;

    public DepthRangeEditor(SampleGrid grid, float minValue, float maxValue, boolean horizontal, boolean stacked) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        minAdjuster = new Adjuster(minValue, AdjusterType.MIN_ADJUSTER);
        maxAdjuster = new Adjuster(maxValue, AdjusterType.MAX_ADJUSTER);
        this.depthSource = grid;
        this.horizontal = horizontal;
        this.stacked = stacked;

        // Only the bar panel gets mouse listeners; the ruler only paints.
        barPanel.addMouseListener(new AdjusterClickListener(this));
        barPanel.addMouseMotionListener(new AdjusterDragListener(this));
    }

    public void setGrid(SampleGrid grid) {
        this.depthSource = grid;
    }

    /**
     * Sets the upper bound and lowers the max adjuster if it now lies above it.
     */
    public void setMaxValue(float value) {
        maxValue = value;
        // Example: a max adjuster at 900 and a new bound of 800 moves it to 800; at 700 it stays.
        // The min adjuster is not touched.
        maxAdjuster.setValue(Math.min(maxAdjuster.getValue(), value));
        rulerPanel.repaint();
        barPanel.repaint();
    }

    /**
     * Not clamped here. Callers clamp before calling.
     */
    public void setMinAdjusterValue(float value) {
        minAdjuster.setValue(value);
        rulerPanel.repaint();
        barPanel.repaint();
    }

    public void setMaxAdjusterValue(float value) {
        maxAdjuster.setValue(value);
        rulerPanel.repaint();
        barPanel.repaint();
    }

    public float getMinAdjusterValue() {
        return minAdjuster.getValue();
    }

    public float getMaxAdjusterValue() {
        return maxAdjuster.getValue();
    }

    /**
     * Ticks every 10 units from a to b, long and labelled at multiples of 100; values run from the left edge when
     * horizontal, from the right edge otherwise.
     */
    final void drawRuler(Graphics2D g2d, double a, double b) {
        Rectangle bounds = new Rectangle(rulerPanel.getSize());
        // The axis line sits a quarter of the panel height down.
        final int startY = (int) (bounds.getHeight() / 4);
        g2d.drawLine(bounds.x, bounds.y + startY, bounds.x + (int) bounds.getWidth(), bounds.y + startY);
        // Pixels per unit value. Example: 500 px over 0 to 1000 gives 0.5.
        final double width = bounds.getWidth() / (b - a);
        int bigLineLength = (int) bounds.getHeight() / 2;
        int smallLineLength = (int) bounds.getHeight() / 4;
        final int labelY = (int) (bounds.getHeight() * 3.0 / 4.0);
        // First tick at the lowest multiple of 10 not below a, last below b: a = 25 gives 30, and
        // b itself gets no tick.
        for (int i = TICK_SPACING * (int) (Math.ceil(a / TICK_SPACING)); i < b; i += TICK_SPACING) {
            // Example: 500 px over 0 to 1000, tick 100 lands at x 50 when horizontal and 450
            // otherwise.
            final int xPixel = horizontal ? (int) (bounds.x + (i - a) * width)
                    : (int) (bounds.x + bounds.getWidth() - (i - a) * width);
            int lineLength = smallLineLength;
            if (i % 100 == 0) {
                lineLength = bigLineLength;
                g2d.drawString(Integer.toString(i), xPixel, labelY);
            }
            // Each tick is centred on the axis line, long ones half the panel height, short ones a
            // quarter.
            g2d.drawLine(xPixel, bounds.y + startY - lineLength / 2, xPixel, bounds.y + startY + lineLength / 2);
        }
    }

    /**
     * The adjusters as lines, placed as drawRuler places its ticks when stacked, and along the panel height
     * otherwise, as pixelToValue measures them.
     */
    final void drawAdjusters(Graphics2D g2d, double a, double b) {
        Rectangle bounds = new Rectangle(barPanel.getSize());
        // Pixels per unit along the width when stacked, along the height otherwise.
        final double width = (stacked ? bounds.getWidth() : bounds.getHeight()) / (b - a);
        for (Adjuster adjuster : new Adjuster[] {minAdjuster, maxAdjuster}) {
            if (!stacked) {
                // Not stacked and horizontal, values rise from the bottom: height 400, 0 to 1000,
                // value 250 gives y 300; not horizontal, they grow downward from the top and give
                // y 100.
                int yPixel = horizontal ? (int) (bounds.y + bounds.getHeight() - (adjuster.getValue() - a) * width)
                        : (int) (bounds.y + (adjuster.getValue() - a) * width);
                g2d.drawLine(bounds.x, yPixel, bounds.x + (int) bounds.getWidth(), yPixel);
                continue;
            }
            // Stacked, an adjuster sits at the x the ruler uses for the same value, so it lines up
            // with its tick.
            int xPixel = horizontal ? (int) (bounds.x + (adjuster.getValue() - a) * width)
                    : (int) (bounds.x + bounds.getWidth() - (adjuster.getValue() - a) * width);
            g2d.drawLine(xPixel, bounds.y, xPixel, bounds.y + (int) bounds.getHeight());
        }
    }

    /**
     * Stacked layouts measure along the panel width, side-by-side ones along its height. Example: stacked, not
     * horizontal, 0 to 1000, width 500, position 100 gives 1000 - 200 = 800.
     */
    final float pixelToValue(float position) {
        if (stacked) {
            return horizontal ? position / barPanel.getWidth() * (maxValue - minValue) + minValue
                    : maxValue - (position / barPanel.getWidth() * (maxValue - minValue) + minValue);
        }
        // Example: not stacked, horizontal, height 400, 0 to 1000, position 300 gives 1000 - 750 =
        // 250, the value drawAdjusters places at y 300.
        return !horizontal ? position / barPanel.getHeight() * (maxValue - minValue) + minValue
                : maxValue - (position / barPanel.getHeight() * (maxValue - minValue) + minValue);
    }

    /**
     * Stacked puts the ruler above the adjuster bar; otherwise the two sit side by side.
     */
    public JComponent createPanel() {
        // Panels are added ruler first, so it takes the top cell when stacked and the left one
        // side by side.
        JPanel panel = new JPanel(stacked ? new GridLayout(2, 1) : new GridLayout(1, 2));
        panel.add(rulerPanel);
        panel.add(barPanel);
        // Only the bar gets the etched border, marking the panel that takes the mouse.
        barPanel.setBorder(BorderFactory.createEtchedBorder());
        return panel;
    }
}
