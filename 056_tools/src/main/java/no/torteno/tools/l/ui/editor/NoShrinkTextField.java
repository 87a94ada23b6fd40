/*
 * Formatted text field reporting its preferred size as its minimum, so layouts cannot shrink it;
 * the text editor reference is only stored.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.Dimension;

import javax.swing.JFormattedTextField;

class NoShrinkTextField extends JFormattedTextField {

    final TextEditor text;

    NoShrinkTextField(TextEditor text, Object value) {
        super(value);
        this.text = text;
    }

    @Override
    public Dimension getMinimumSize() {
        // Prevent shrinking due to text
        return getPreferredSize();
    }
}
