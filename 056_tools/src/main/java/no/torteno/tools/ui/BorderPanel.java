/*
 * BasePanel subclass that calls setBorderPainted(true) on creation, plus a helper that wraps a
 * single component.
 */
package no.torteno.tools.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

public class BorderPanel extends BasePanel {

    public BorderPanel(LayoutManager layout) {
        super(layout);

        setBorderPainted(true);
    }

    public static BorderPanel wrapInPanel(final Component component) {
        BorderPanel panel = new BorderPanel(new BorderLayout());
        // An add without a constraint goes to the BorderLayout center, so the component fills the
        // panel.
        panel.add(component);
        return panel;
    }
}
