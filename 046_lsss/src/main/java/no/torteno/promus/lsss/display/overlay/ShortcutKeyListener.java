/*
 * Handles unmodified G and S key presses on the canvas: G grows a new school and S toggles the
 * view state's school mask; a press with any modifier held is ignored.
 */
package no.torteno.promus.lsss.display.overlay;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import no.torteno.promus.lsss.display.state.ViewState;

class ShortcutKeyListener extends KeyAdapter {

	final OverlayHost host;

	ShortcutKeyListener(InfoPanel infoPanel, OverlayHost host) {
		this.host = host;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_G:
			if (e.getModifiersEx() == 0) {
				host.growNewSchool();
			}
			break;
		case KeyEvent.VK_S:
			if (e.getModifiersEx() == 0) {
				host.getViewStates().get(ViewState.class).schoolMask.toggle();
			}
			break;
		}
	}
}
