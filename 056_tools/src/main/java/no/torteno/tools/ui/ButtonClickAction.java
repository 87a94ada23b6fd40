package no.torteno.tools.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Action that forwards any action event to the button's doClick, so the button fires its own
 * listeners exactly as if it had been clicked.
 */
class ButtonClickAction extends AbstractAction {
	final AbstractButton button;

	ButtonClickAction(AbstractButton button) {
		this.button = button;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		button.doClick();
	}
}
