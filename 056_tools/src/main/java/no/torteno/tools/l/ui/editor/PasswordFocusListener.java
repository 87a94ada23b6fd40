/*
 * Commits a password editor's field each time the field loses focus by calling back into its
 * owner.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PasswordFocusListener extends FocusAdapter {

    final PasswordEditor owner;

    PasswordFocusListener(PasswordEditor owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Leaving the field commits the typed password.
        owner.commitPassword();
    }
}
