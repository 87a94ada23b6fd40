// Stand-in for the desktop host's layer painter: what a layer hands the view to draw it.
package no.torteno.lsss.echogram.view;

import java.awt.Graphics2D;

@FunctionalInterface
public interface Painter {
    void paint(Graphics2D g);
}
