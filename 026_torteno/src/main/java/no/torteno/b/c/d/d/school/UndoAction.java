/*
 * Swing action that undoes the last change in the school registry's history, reached through the
 * owning panel's view.
 */
package no.torteno.b.c.d.d.school;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class UndoAction extends AbstractAction {

    final SchoolPanel parent;

    UndoAction(final SchoolPanel t) {
        parent = t;
    }

    @Override
    public void actionPerformed(final ActionEvent ae) {
        parent.school.dataModel.getHistory().undo();
    }
}
