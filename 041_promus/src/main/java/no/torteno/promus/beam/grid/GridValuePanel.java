/*
 * Paints the range selector's background white and then draws a scale across the grid's full world
 * extent. The scale runs from the origin's X to that X plus columnCount times columnWidth, rotated
 * a quarter turn when the owner is not horizontal.
 */
package no.torteno.promus.beam.grid;

import static java.lang.Math.PI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The panel that contains the grid values.
 */
class GridValuePanel extends JComponent {
    /*
     * The owner view.
     */
    final GridView owner;

    GridValuePanel(final GridView owner) {
        this.owner = owner;
    }

    @Override
    public void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;

        if (!owner.horizontal) {
            g2.rotate(-PI / 2, 0, 0);
        }

        super.paintComponent(g);

        // These bounds are read after the rotation, so they are in the rotated coordinates the
        // fill uses.
        final Rectangle bounds = g.getClipBounds();

        final Color prev = g.getColor();
        g.setColor(Color.WHITE);
        g.fillRect(bounds.x, bounds.y, (int) bounds.getWidth(), (int) bounds.getHeight());
        g.setColor(prev);

        // With origin X 10 and 50 columns of width 2, depthTo is 100 and the scale runs from 10 to
        // 110.
        final float depthTo = owner.grid.getColumnCount() * owner.grid.getColumnWidth();

        owner.drawScale(g2, owner.grid.getOrigin().getX(),
                depthTo + owner.grid.getOrigin().getX());

        if (!owner.horizontal) {
            // This undoes the earlier rotation so that the shared Graphics is left unrotated.
            g2.rotate(PI / 2, 0, 0);
        }
    }
}
