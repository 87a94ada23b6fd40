/*
 * Base for overlays driven by a Swing timer started in the constructor: every 100 ms until stop,
 * it calls tick to advance the subclass's state, then asks the Repaintable to repaint.
 */
package no.torteno.tools.ui.animation;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.Timer;

import no.torteno.tools.ui.Repaintable;

public abstract class AnimatedOverlay {
    private final Timer timer;

    protected AnimatedOverlay(Repaintable repaintable) {
        timer = new Timer(100, e -> {
            tick();
            repaintable.repaint();
        });
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    protected abstract void tick();

    public abstract void paint(Graphics2D g, Shape shape);
}
