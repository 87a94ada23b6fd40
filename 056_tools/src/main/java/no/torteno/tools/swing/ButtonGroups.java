/*
 * Static helper that puts buttons into one Swing ButtonGroup.
 */
package no.torteno.tools.swing;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Groups of buttons of which at most one is selected.
 */
public final class ButtonGroups {

    private ButtonGroups() {
    }

    /** Puts the buttons in one group: selecting one clears the others. */
    public static ButtonGroup group(AbstractButton[] buttons) {
        // An empty array gives an empty group; the group is returned so buttons can be added or
        // removed later.
        ButtonGroup group = new ButtonGroup();
        for (AbstractButton button : buttons) {
            group.add(button);
        }
        return group;
    }
}
