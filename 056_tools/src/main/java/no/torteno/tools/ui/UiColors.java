/*
 * Reads label, panel and text-field colours from the current look and feel's defaults, picking the
 * active or inactive text-field key by a flag.
 */
package no.torteno.tools.ui;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Utility for getting UI colors based on the current look and feel.
 */
public class UiColors {

    private UiColors() {}

    public static Color getLabelForeground() {
        return getColor("Label.foreground");
    }

    public static Color getPanelBackground() {
        return getColor("Panel.background");
    }

    public static Color getTextFieldForeground(boolean active) {
        return getColor(active ? "TextField.foreground" : "TextField.inactiveForeground");
    }

    public static Color getTextFieldBackground(boolean active) {
        return getColor(active ? "TextField.background" : "TextField.inactiveBackground");
    }

    /**
     * UIDefaults.getColor returns null when the key is absent or its value is not a Color.
     */
    public static Color getColor(String key) {
        return UIManager.getLookAndFeelDefaults().getColor(key);
    }
}
