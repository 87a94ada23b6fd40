package no.torteno.tools.region;

import java.awt.event.MouseEvent;

import javax.swing.Timer;

import no.torteno.tools.MathUtils;

/**
 * Keeps replaying the last drag on a timer after the mouse button has been
 * released, so the scene continues to spin.
 */
class InertiaTimer {

    private final MouseEvent event;
    final Timer timer;
    private final int dx;
    private final int dy;
    private final int delay;
    final MouseCameraController controller;

    InertiaTimer(MouseCameraController controller, MouseEvent e, int elapsed, int dx, int dy) {
        this.controller = controller;
        this.event = e;
        // Each replayed step is capped at 10 pixels per axis.
        this.dx = MathUtils.clamp(dx, -10, +10);
        this.dy = MathUtils.clamp(dy, -10, +10);
        // The tick period is the last drag interval, but never under 50 ms.
        this.delay = Math.max(elapsed, 50);
        timer = new Timer(delay, l -> {
            // The release event is replayed, so modifiers held at release select the mode on each
            // tick.
            controller.applyDrag(this.event, this.dx, this.dy);
            controller.host.redraw();
        });
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

}
