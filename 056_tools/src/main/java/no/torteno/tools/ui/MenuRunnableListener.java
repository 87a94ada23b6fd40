/*
 * Runs the action each time the menu is selected and removes every menu item when it is
 * deselected, so each opening starts from an empty menu.
 */
package no.torteno.tools.ui;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;

class MenuRunnableListener extends MenuAdapter {
	final Runnable action;
	final JMenu menu;

	MenuRunnableListener(Runnable action, JMenu menu) {
		this.action = action;
		this.menu = menu;
	}

	@Override
	public void menuSelected(MenuEvent e) {
		action.run();
	}

	@Override
	public void menuDeselected(MenuEvent e) {
		this.menu.removeAll();
	}
}
