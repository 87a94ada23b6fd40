/*
 * Draws the range selector's overlay. It clears the clip area, rotates a quarter turn when the
 * owner is not horizontal, and draws the scale and handles between the owner's lower and upper
 * bounds. It then rotates back.
 */
package no.torteno.promus.beam.grid;

import static java.lang.Math.PI;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * The panel for the grid amendments (that is all except for the grid values).
 */
class GridOverlayPanel extends JComponent {
    final GridView owner;

    GridOverlayPanel(final GridView owner) {
        this.owner = owner;
    }

    @Override
    public void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;

        // Clear
        final Rectangle bounds = g.getClipBounds();
        // The clip bounds are read before any rotation, so the clear covers the device-space area
        // being repainted.
        g.clearRect(bounds.x, bounds.y, (int) bounds.getWidth(), (int) bounds.getHeight());

        if (!owner.horizontal) {
            // The rotation about the origin lets the same horizontal drawing code serve the tall,
            // vertical strip.
            g2.rotate(-PI / 2, 0, 0);
        }

        super.paintComponent(g);

        owner.drawScale(g2, owner.lower, owner.upper);
        owner.drawHandles(g2, owner.lower, owner.upper);

        if (!owner.horizontal) {
            // This undoes the earlier rotation so that later painting on the shared Graphics is
            // not rotated.
            g2.rotate(PI / 2, 0, 0);
        }
    }
}
