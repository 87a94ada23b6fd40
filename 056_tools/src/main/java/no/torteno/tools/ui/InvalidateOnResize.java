/*
 * Marks a target container invalid whenever the watched component is resized, so its layout is
 * recomputed at the next validation.
 */
package no.torteno.tools.ui;

import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class InvalidateOnResize extends ComponentAdapter {
    final Container target;

    InvalidateOnResize(Container target) {
        this.target = target;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        target.invalidate();
    }
}
