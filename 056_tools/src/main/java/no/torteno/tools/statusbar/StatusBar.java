/*
 * Builds a status bar as a horizontal Swing Box with a thin light-gray line along its top edge.
 * Callers append components, labels, gaps, separators and spacers in left-to-right order, then
 * place the Box returned by getComponent into their window.
 */
package no.torteno.tools.statusbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import no.torteno.tools.ui.Dialogs;

public abstract class StatusBar {
    private final Box box = Box.createHorizontalBox();
    private static final int gapSize = 5;

    protected StatusBar() {
        box.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
    }

    public void add(Component c) {
        box.add(c);
    }

    /**
     * Label and component become two separate children of the box, so the label sits directly left
     * of its component.
     */
    public void addLabeled(String labelText, Component c) {
        add(new JLabel(labelText));
        add(c);
    }

    public void addGap() {
        add(createGap());
    }

    private static Component createGap() {
        return Box.createHorizontalStrut(gapSize);
    }

    public void addSeparator() {
        add(createSeparator());
    }

    public static Component createSeparator() {
        final JPanel separator = new JPanel(new BorderLayout());
        separator.add(new JSeparator(SwingConstants.VERTICAL));
        // The BorderLayout panel lets the vertical separator fill it, and the empty border keeps 5
        // pixels clear on each side.
        separator.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        return separator;
    }

    public JComponent getComponent() {
        return box;

    }

    public void addSpacer() {
        add(Dialogs.createSpacer());
    }
}
