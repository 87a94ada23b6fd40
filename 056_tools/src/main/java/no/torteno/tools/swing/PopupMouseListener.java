/*
 * Mouse listener that checks both press and release for the popup trigger and asks a factory for a
 * menu each time.
 */
package no.torteno.tools.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu at the pointer on the platform's popup trigger (pressed or released, as the
 * platform has it). The menu is made for each event, so it shows the state of that moment; no menu
 * is shown when the factory gives null.
 */
public class PopupMouseListener extends MouseAdapter {

    private final Function<MouseEvent, JPopupMenu> factory;

    public PopupMouseListener(Function<MouseEvent, JPopupMenu> factory) {
        this.factory = factory;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        maybeShow(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShow(e);
    }

    private void maybeShow(MouseEvent e) {
        // Checked on both events because platforms differ in which one is the trigger.
        if (e.isPopupTrigger()) {
            JPopupMenu menu = factory.apply(e);
            if (menu != null) {
                // Shown at the event's point in the clicked component's coordinates.
                menu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}
