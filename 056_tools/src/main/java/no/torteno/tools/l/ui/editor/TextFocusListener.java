/*
 * Shows the caret on focus gain only if the parameter is enabled, hides it on focus loss, and
 * commits the typed text whenever focus leaves.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class TextFocusListener extends FocusAdapter {

    final TextEditor owner;

    TextFocusListener(TextEditor owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.field.getCaret().setVisible(owner.context.isEnabled(owner.item));
    }

    @Override
    public void focusLost(FocusEvent e) {
        owner.field.getCaret().setVisible(false);
        owner.commit();
    }

}
