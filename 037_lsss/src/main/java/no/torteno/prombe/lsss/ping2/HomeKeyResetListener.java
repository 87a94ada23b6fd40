/*
 * Key handler for the survey panel: Home with no modifier held resets the panel layer's view, then
 * refreshes the canvas so the reset appears immediately; other keys are ignored.
 */
package no.torteno.prombe.lsss.ping2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class HomeKeyResetListener extends KeyAdapter {

    final SurveyPanel handler;

    HomeKeyResetListener(SurveyPanel handler) {
        this.handler = handler;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                if (e.getModifiersEx() == 0) {
                    handler.layer.resetView();
                    handler.refreshCanvas();
                }
                break;
        }
    }
}
