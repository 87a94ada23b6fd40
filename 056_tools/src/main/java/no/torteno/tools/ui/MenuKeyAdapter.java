/*
 * Empty bodies for all three MenuKeyListener methods, so subclasses override only the ones they
 * need; the protected constructor allows construction only through subclasses.
 */
package no.torteno.tools.ui;

import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

public abstract class MenuKeyAdapter implements MenuKeyListener {
	protected MenuKeyAdapter() {
	}

	@Override
	public void menuKeyTyped(MenuKeyEvent e) {
	}

	@Override
	public void menuKeyPressed(MenuKeyEvent e) {
	}

	@Override
	public void menuKeyReleased(MenuKeyEvent e) {
	}
}
