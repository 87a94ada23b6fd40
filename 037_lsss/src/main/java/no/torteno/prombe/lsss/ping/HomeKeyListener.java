/*
 * Key handler for the ping tool panel: the panel's mouse handler may consume a key first, and
 * otherwise a Home press with no modifier resets the tool's zoom.
 */
package no.torteno.prombe.lsss.ping;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HomeKeyListener extends KeyAdapter {

    final PingToolPanel view;

    HomeKeyListener(PingToolPanel view) {
        this.view = view;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (view.mouseHandler.handleKey(e)) {
            return;
        }

        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                if (e.getModifiersEx() == 0) {
                    view.tool.resetZoom();
                }
                break;
        }
    }
}
