/*
 * Swing action that redoes the next change in the school registry's history, reached through the
 * owning panel's view.
 */
package no.torteno.b.c.d.d.school;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RedoAction extends AbstractAction {

    final SchoolPanel parent;

    RedoAction(final SchoolPanel t) {
        parent = t;
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        parent.school.dataModel.getHistory().redo();
    }
}
