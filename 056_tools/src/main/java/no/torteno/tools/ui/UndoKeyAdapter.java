/*
 * Adds undo and redo keys to a text component through an UndoManager. Ctrl+Z undoes, and Ctrl+Y or
 * Ctrl+Shift+Z redoes.
 */
package no.torteno.tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.undo.UndoManager;

class UndoKeyAdapter extends KeyAdapter {
	final UndoManager undoManager;

	UndoKeyAdapter(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_Y:
				// The modifier test uses exact equality, so any extra modifier, such as
				// Ctrl+Alt+Y, does nothing.
				if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
					if (undoManager.canRedo()) {
						undoManager.redo();
					}
				}
				break;
			case KeyEvent.VK_Z:
				if (e.getModifiersEx() == KeyEvent.CTRL_DOWN_MASK) {
					// canUndo and canRedo are checked first because undo and redo throw when there
					// is no edit to apply.
					if (undoManager.canUndo()) {
						undoManager.undo();
					}
				} else if (e.getModifiersEx() == (KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
					if (undoManager.canRedo()) {
						undoManager.redo();
					}
				}
				break;
		}
	}
}
