/*
 * Ties the filter field to the menu's open and close events: opening focuses the field, closing or
 * cancelling empties it.
 */
package no.torteno.tools.ui;

import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

class FilterMenuListener extends MenuAdapter {
	final MenuFilter owner;

	FilterMenuListener(MenuFilter owner) {
		this.owner = owner;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		// The focus request is deferred to a later event, so it runs after the current menu
		// selection has been processed.
		SwingUtilities.invokeLater(owner.filterField::requestFocus);
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		// Clearing the text changes the document, which makes MenuFilter show all items again.
		owner.filterField.setText("");
	}

	@Override
	public void menuCanceled(MenuEvent e) {
		// Cancelling is treated like closing, so the filter text is cleared either way.
		menuDeselected(e);
	}
}
