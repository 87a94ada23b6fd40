// Stand-in for the desktop host's layer painter: what a layer hands the view to draw it.
package no.torteno.lsss.ui;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public abstract class Painter {
    public abstract void paint(Graphics2D g);

    /**
     * Whether what it draws meets the area (the view asks this for the mouse's area); nothing by default.
     */
    public boolean intersects(Rectangle2D area) {
        return false;
    }
}
