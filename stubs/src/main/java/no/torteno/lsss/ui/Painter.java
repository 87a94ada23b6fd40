// Stand-in for the desktop host's layer painter: what a layer hands the view to draw it.
package no.torteno.lsss.ui;

import java.awt.Graphics2D;

public abstract class Painter {
    public abstract void paint(Graphics2D g);
}
