package no.torteno.tools.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * A key adapter that closes a dialog when pressing ESCAPE.
 */
public class EscapeKeyListener extends KeyAdapter {

    final JDialog dialog;

    public EscapeKeyListener(JDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {

        // If ESCAPE key was pressed, close the dialog
        if (keyEvent.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }
}
