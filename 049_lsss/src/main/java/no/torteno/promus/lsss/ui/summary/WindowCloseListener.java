/*
 * Makes closing the window act like pressing the given close button by clicking it
 * programmatically, so both paths run the same action listeners.
 */
package no.torteno.promus.lsss.ui.summary;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

class WindowCloseListener extends WindowAdapter {

    final JButton button;

    WindowCloseListener(SummaryDialog dialog, JButton closeButton) {
        button = closeButton;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        button.doClick();
    }

}
