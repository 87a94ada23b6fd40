/*
 * A ViewCollection whose single PanelItem is held in a Lazy, built by a supplier that passes this
 * collection as the item's parent.
 */
package no.torteno.b.c.d.panel;

import no.torteno.lsss.gui.ViewCollection;
import no.torteno.lsss.gui.ViewContext;
import no.torteno.tools.ui.Lazy;

/**
 * The viewports
 *
 */
public class PanelCollection extends ViewCollection {
    private final Lazy<PanelItem> panels = new Lazy<>(() ->
            new PanelItem(this));

    public PanelCollection(ViewContext parent) {
        super(parent);
    }

    public Lazy<PanelItem> getPanels() {
        return panels;
    }
}
