/*
 * Keyboard handler that calls the viewer's resetOrientation when Home is pressed and ignores every
 * other key.
 */
package no.torteno.promus.ping;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HomeKeyListener extends KeyAdapter {

    final PromusViewer viewer;

    HomeKeyListener(PromusViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                viewer.resetOrientation();
                break;
        }
    }

}
