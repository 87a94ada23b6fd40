/*
 * Binds a Swing action to a boolean parameter. Performing the action toggles the parameter, and a
 * change listener copies the parameter's value into SELECTED_KEY so that buttons built from the
 * action show it.
 */
package no.torteno.tools.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import no.torteno.tools.param.BooleanParameter;

/**
 * A menu or key action that flips a flag; the action's selected state follows the flag.
 */
public class ToggleAction extends AbstractAction {
    private final BooleanParameter flag;

    public ToggleAction(String name, BooleanParameter flag) {
        super(name);
        this.flag = flag;
        // Set once here so that the state is right before the first change arrives.
        putValue(SELECTED_KEY, flag.isTrue());
        flag.changes().addListener(() -> putValue(SELECTED_KEY, flag.isTrue()));
    }

    public boolean isSelected() {
        return flag.isTrue();
    }

    public void toggle() {
        flag.toggle();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        toggle();
    }
}
