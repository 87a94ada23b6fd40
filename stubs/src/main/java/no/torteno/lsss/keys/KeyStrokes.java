// Stand-in for the desktop host's shared key strokes: the undo and redo keys its views bind.
package no.torteno.lsss.keys;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class KeyStrokes {
    /** The platform's undo key (Ctrl+Z, Cmd+Z on a Mac). */
    public static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, menuMask());
    /** The platform's redo key (Ctrl+Y, Cmd+Y on a Mac). */
    public static final KeyStroke REDO = KeyStroke.getKeyStroke(KeyEvent.VK_Y, menuMask());

    private KeyStrokes() {
    }

    private static int menuMask() {
        try {
            return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        } catch (HeadlessException e) {
            return KeyEvent.CTRL_DOWN_MASK;
        }
    }
}
