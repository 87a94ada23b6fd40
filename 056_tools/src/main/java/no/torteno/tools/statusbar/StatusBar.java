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
import javax.swing.border.Border;

import no.torteno.tools.ui.Dialogs;

/**
 * Lays items out left to right in a horizontal box with a light grey line on top.
 */
public abstract class StatusBar {
    private final Box box = Box.createHorizontalBox();
    private static final int gapSize = 5;

    protected StatusBar() {
        // One pixel on the top edge only, separating the bar from the content above.
        final Border matteBorder = BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY);
        box.setBorder(matteBorder);
    }

    public void add(Component c) {
        box.add(c);
    }

    /**
     * The label goes in first, so it sits left of its component.
     */
    public void addLabeled(String labelText, Component c) {
        final JLabel jLabel = new JLabel(labelText);
        add(jLabel);
        add(c);
    }

    public void addGap() {
        add(createGap());
    }

    private static Component createGap() {
        // Fixed width of gapSize pixels, unlike addSpacer.
        return Box.createHorizontalStrut(gapSize);
    }

    public void addSeparator() {
        add(createSeparator());
    }

    public static Component createSeparator() {
        final JPanel separator = new JPanel(new BorderLayout());
        final JSeparator separator1 = new JSeparator(SwingConstants.VERTICAL);
        separator.add(separator1);
        // 5 pixels either side keep the line off its neighbours; BorderLayout centre lets it span
        // the bar's height.
        final Border border = BorderFactory.createEmptyBorder(0, 5, 0, 5);
        separator.setBorder(border);
        return separator;
    }

    public JComponent getComponent() {
        return box;

    }

    public void addSpacer() {
        add(Dialogs.createSpacer());
    }
}
