/*
 * Lets each option set up the label that displays it with its icon.
 */
package no.torteno.tools.ui.icons;

import javax.swing.JLabel;

/**
 * The icon shown beside one option of a choice list.
 */
public interface OptionIcon {

    void applyTo(JLabel label);
}
