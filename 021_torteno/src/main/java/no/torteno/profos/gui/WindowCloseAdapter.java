package no.torteno.profos.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends the window's close request to ProfosApp.exit(), because the frame itself does nothing on
 * close.
 */
class WindowCloseAdapter extends WindowAdapter {

    final ProfosApp owner;

    WindowCloseAdapter(ProfosApp owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(
            WindowEvent e) {
        owner.exit();
    }
}
