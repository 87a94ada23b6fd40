/*
 * Draws a text rotated for a vertical axis in the label font and colour. The preferred size swaps
 * the text's extent: one line height wide and the text's width tall.
 */
package no.torteno.tools.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A vertical axis title: the text is drawn turned a quarter left, reading bottom to top.
 */
public class AxisTitle extends JComponent {

    private final String text;

    public AxisTitle(String text) {
        this.text = text;
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        return new Dimension(metrics.getHeight(), metrics.stringWidth(text));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Works on a copy, so the translation and rotation do not leak into later painting with g.
        Graphics2D g2 = (Graphics2D) g.create();
        FontMetrics metrics = g2.getFontMetrics(getFont());
        g2.setFont(getFont());
        g2.setColor(getForeground());
        // Centred along the height; the baseline runs one ascent in from the left edge.
        g2.translate(metrics.getAscent(), (getHeight() + metrics.stringWidth(text)) / 2);
        g2.rotate(-Math.PI / 2);
        g2.drawString(text, 0, 0);
        g2.dispose();
    }
}
