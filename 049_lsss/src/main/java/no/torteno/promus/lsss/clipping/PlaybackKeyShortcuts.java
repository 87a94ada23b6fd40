/*
 * Maps key presses to clipping actions: S and D flip two controller toggles and G and E call panel
 * handlers, each only when no modifier key is held, while Home reaches the panel whatever
 * modifiers are down; every other key is ignored.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class PlaybackKeyShortcuts extends KeyAdapter {

    final ClippingController controller;
    final ClippingPanel view;

    PlaybackKeyShortcuts(ClippingPanel view, ClippingController controller) {
        this.view = view;
        this.controller = controller;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_S -> {
                if (e.getModifiersEx() == 0) controller.shortcutSToggle.toggle();
            }
            case KeyEvent.VK_D -> {
                if (e.getModifiersEx() == 0) controller.shortcutDToggle.toggle();
            }
            case KeyEvent.VK_G -> {
                if (e.getModifiersEx() == 0) view.handleGKey();
            }
            case KeyEvent.VK_HOME -> view.handleHomeKey();
            case KeyEvent.VK_E -> {
                if (e.getModifiersEx() == 0) view.handleEKey();
            }
        }
    }
}
