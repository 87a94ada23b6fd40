/*
 * Window listener that closes its tab when the window it is registered on starts closing.
 */
package no.torteno.tools.ui.tabs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TabClosingListener extends WindowAdapter {

    final Tab tab;

    TabClosingListener(Tab tab) {
        this.tab = tab;
    }

    @Override public void windowClosing(WindowEvent event) {
        tab.close();
    }

}
