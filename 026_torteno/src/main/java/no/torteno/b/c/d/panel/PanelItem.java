/*
 * A ViewItem that builds a SplitViewPanel from its parent's application and hands out that panel's
 * split pane as its view.
 */
package no.torteno.b.c.d.panel;

import javax.swing.JComponent;

import no.torteno.lsss.gui.ViewItem;

/**
 * Persistent data used by a single viewport
 *
 */
class PanelItem extends ViewItem {
    private final SplitViewPanel panel;

    PanelItem(PanelCollection parent) {
        super(parent);
        panel = new SplitViewPanel(parent.getApplication());
    }

    @Override
    public JComponent getView() {
        return panel.getComponent();
    }
}
