/*
 * Key handling for a menu's filter text field. Enter activates the highlighted menu item. Left and
 * right are passed on to the menu only while the filter is empty.
 */
package no.torteno.tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

class FilterKeyListener extends KeyAdapter {
	final MenuFilter owner;

	FilterKeyListener(MenuFilter owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			// The item at the end of the selected path is the highlighted one. The path is cleared
			// first so the menu closes before the item's action runs.
			case KeyEvent.VK_ENTER:
				MenuSelectionManager selectionManager = MenuSelectionManager.defaultManager();
				MenuElement[] selectedPath = selectionManager.getSelectedPath();
				MenuElement last = selectedPath[selectedPath.length - 1];
				if (last instanceof JMenuItem) {
					JMenuItem menuItem = (JMenuItem) last;
					selectionManager.clearSelectedPath();
					menuItem.doClick(0);
				}
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_LEFT:
				// With text present, the arrow keys stay in the field and move the caret. With no
				// text, they go to the menu for navigation, and focus moves to the menu's parent.
				if (owner.filterField.getText().isEmpty()) {
					owner.menu.dispatchEvent(e);
					owner.menu.getParent().requestFocusInWindow();
				}
				break;
		}
	}
}
