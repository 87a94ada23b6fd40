/*
 * Handles link events from a Swing text component by opening activated links through Dialogs, and
 * reports a URL that can't become a URI in an error dialog.
 */
package no.torteno.tools.ui;

import java.awt.Component;
import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a clicked link in the system browser.
 */
public class HyperlinkOpener implements HyperlinkListener {

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Hover enter and exit events are ignored; getURL is null when the link's text isn't a
        // valid URL.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
            return;
        }
        Component source = (Component) e.getSource();
        try {
            Dialogs.openBrowser(e.getURL().toURI(), source);
        } catch (URISyntaxException ex) {
            Dialogs.showError(source, "Error opening " + e.getURL(), ex);
        }
    }
}
