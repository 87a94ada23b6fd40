/*
 * Tracks whether the pointer is over a component: entering sets the shared flag, switches to the
 * active hover cursor and then runs the callback, while leaving clears the flag and restores the
 * inactive cursor.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.tools.swing.HoverCursor;

class HoverListener extends MouseAdapter {

    final AtomicBoolean hovering;
    final Runnable onEnter;

    HoverListener(ClippingPanel view, AtomicBoolean hovering, Runnable onEnter) {
        this.hovering = hovering;
        this.onEnter = onEnter;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        hovering.set(true);
        HoverCursor.ACTIVE.apply();
        onEnter.run();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        hovering.set(false);
        HoverCursor.INACTIVE.apply();
    }
}
