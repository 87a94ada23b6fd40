package no.torteno.echo.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * Text area listener that closes a dialog when escape is pressed.
 */
class EscapeKeyListener extends KeyAdapter {
    final JDialog dialog;

    EscapeKeyListener(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyTyped(final KeyEvent ke) {
        // Compares the typed character with VK_ESCAPE, whose value equals the escape character
        // code.
        if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }
}
