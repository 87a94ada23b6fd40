package no.torteno.tools.help;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Grabs the next click elsewhere in the application. Used in context-help
 * mode.
 */
class ClickGrabber extends EventQueue {

    /**
     * Waits for a mouse click.
     * @return the mouse click event, or null if user hit ESC or CANCEL (or an
     * InterruptedException occurred).
     */
    @Nullable
    final MouseEvent waitForClick() {
        try {
            // Events are taken straight from the system queue, so nothing reaches normal dispatch
            // unless this loop dispatches it.
            EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            int x = 0;
            while (true) {
                AWTEvent ievent = eventQueue.getNextEvent();
                if (ievent instanceof KeyEvent event) {
                    // Every key event is swallowed; only Cancel or Escape ends the wait.
                    event.consume();
                    if (event.getKeyCode() == KeyEvent.VK_CANCEL ||
                            event.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        return null;
                    }
                } else if (ievent instanceof MouseEvent event) {
                    int id = event.getID();
                    if ((id == MouseEvent.MOUSE_PRESSED ||
                            id == MouseEvent.MOUSE_CLICKED ||
                            id == MouseEvent.MOUSE_RELEASED) && SwingUtilities.isLeftMouseButton(event)) {
                        // A left click arriving as the very first event is passed on instead of
                        // being taken as the target. Any later left press, release or click ends
                        // the wait.
                        if (id == MouseEvent.MOUSE_CLICKED && x == 0) {
                            // A click that is the very first event is dispatched.
                            dispatchEvent(ievent);
                        } else {
                            // The click...
                            event.consume();
                            return event;
                        }
                    } else {
                        // Ignore all other mouse events
                        event.consume();
                    }
                } else {
                    //Other events, such as repaint.
                    dispatchEvent(ievent);
                }
                // Counts every event handled, so the first-event rule above applies only once.
                x++;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before returning null, so callers can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            return null;
        }
    }

}
