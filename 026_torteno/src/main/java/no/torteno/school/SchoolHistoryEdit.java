/*
 * Groups every SchoolChange of one committed step into a single Swing undoable edit. While its
 * changes replay, it sets the history's applying flag. As a result, the registry calls to
 * recordOriginal and recordCreation made during the replay are ignored and do not start a new
 * step.
 */
package no.torteno.school;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

class SchoolHistoryEdit extends AbstractUndoableEdit {

    /**
     * The changes are replayed in list order, which is the iteration order of the snapshot map in
     * SchoolHistory.commit.
     */
    private final List<SchoolChange> changes;

    final SchoolHistory owner;

    /**
     * Stores the given list reference as it is.
     */
    SchoolHistoryEdit(SchoolHistory owner, List changes) {
        super();
        this.owner = owner;
        this.changes = changes;
    }

    @Override
    public void undo() {
        // The superclass call comes first, so an edit that cannot be undone throws before any
        // school is touched.
        super.undo();
        owner.applying = true;
        try {
            changes.forEach(SchoolChange::undo);
        } finally {
            owner.applying = false;
        }
    }

    @Override
    public void redo() {
        super.redo();
        owner.applying = true;
        try {
            changes.forEach(SchoolChange::redo);
        } finally {
            owner.applying = false;
        }
    }

}
