/*
 * Forwards each mouse click on a component it is attached to into the DebouncedTask by calling
 * listen; the owning editor is only stored.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.tools.progress.DebouncedTask;

class ClickListener extends MouseAdapter {

    final DebouncedTask listener;
    final PropertyEditor owner;

    ClickListener(PropertyEditor owner, DebouncedTask listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        listener.listen();
    }

}
