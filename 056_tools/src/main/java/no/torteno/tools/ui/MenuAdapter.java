/*
 * Empty implementations of all three MenuListener callbacks, so a subclass overrides only the menu
 * events it reacts to.
 */
package no.torteno.tools.ui;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * No-op defaults, so subclasses override only the menu events they need.
 */
public abstract class MenuAdapter implements MenuListener {
	protected MenuAdapter() {
	}

	@Override
	public void menuSelected(MenuEvent e) {
	}

	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuCanceled(MenuEvent e) {
	}
}
