/*
 * Handles key presses on the browser canvas: a bare G asks the browser to grow a new school and a
 * bare S toggles the school mask action of the clipping module. Other keys are ignored.
 */
package no.torteno.promus.lsss.overlay2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import no.torteno.promus.lsss.display.clipping.ClippingModule;

class ShortcutListener extends KeyAdapter {

    final Browser window;

    ShortcutListener(InfoPanel infoPanel, Browser browser1) {
        window = browser1;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_G:
                // Any held modifier, including Shift, makes the key do nothing here.
                if (e.getModifiersEx() != 0) {
                    break;
                }
                window.growNewSchool();
                break;
            case KeyEvent.VK_S:
                if (e.getModifiersEx() != 0) {
                    break;
                }
                window.getModules().get(ClippingModule.class).schoolMaskAction.toggle();
                break;
        }
    }
}
