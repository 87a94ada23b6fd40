/*
 * Password field reporting its preferred size as its minimum, so layouts never squeeze it
 * narrower; the owning editor is only stored.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Dimension;

import javax.swing.JPasswordField;

class NoShrinkPasswordField extends JPasswordField {

    final PasswordEditor owner;

    NoShrinkPasswordField(PasswordEditor owner) {
        this.owner = owner;
    }

    @Override
    public Dimension getMinimumSize() {
        // Prevent shrinking due to text
        return getPreferredSize();
    }
}
