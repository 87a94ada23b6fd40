package no.torteno.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoManager;

import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Undo/redo handling for the schools of a {@link SchoolRegistry}. The
 * before-states of touched schools are collected until {@link #commit()}
 * turns them into one undoable {@link SchoolBatchEdit}.
 */
public final class SchoolEdits {

    final SchoolRegistry owner;
    /**
     * Undo history, limited to 10 edits.
     */
    private final UndoManager undoManager = new UndoManager();

    /**
     * Before-state per school id since the last {@link #commit()}; the first
     * snapshot of an id wins. {@code null} when the school did not exist before.
     */
    private final Map<Integer, @Nullable Element> pendingChanges = new HashMap<>();
    /**
     * While set, {@link #snapshot} and {@link #markRemoved} do nothing, so that
     * applying an undo or redo records no new state.
     */
    boolean applying;

    SchoolEdits(SchoolRegistry owner) {
        this.owner = owner;
        // Older edits beyond 10 are dropped.
        undoManager.setLimit(10);
    }

    /**
     * Drops the undo history and the collected before-states.
     */
    void discardAll() {
        undoManager.discardAllEdits();
        pendingChanges.clear();
    }

    /** Whether there is an edit to undo. */
    public boolean hasUndo() {
        return undoManager.canUndo();
    }

    /** Whether there is an edit to redo. */
    public boolean hasRedo() {
        return undoManager.canRedo();
    }

    /**
     * Undoes the most recent edit, if any.
     */
    public void undo() {
        // Guarded because UndoManager.undo throws CannotUndoException when there is nothing to
        // undo.
        if (!hasUndo()) return;
        undoManager.undo();
    }

    /** Redoes the most recently undone edit, if any. */
    public void redo() {
        // Guarded because UndoManager.redo throws CannotRedoException when there is nothing to
        // redo.
        if (!hasRedo()) return;
        undoManager.redo();
    }

    /**
     * Records the school's current state as its before-state, unless one is
     * already recorded.
     */
    public void snapshot(School school) {
        if (applying) return;
        if (!pendingChanges.containsKey(school.getId())) {
            pendingChanges.put(school.getId(), school.toXml());
        }
    }

    /**
     * Records that the school did not exist before the pending edit.
     */
    void markRemoved(School school) {
        if (applying) return;
        // Overwrites any earlier before-state of the id.
        pendingChanges.put(school.getId(), null);
    }

    /**
     * Turns the collected before-states and the current states into one
     * undoable edit, skipping schools whose state did not change, and clears
     * the collected states.
     */
    public void commit() {
        List<SchoolEdit> edits = new ArrayList<>();
        for (Map.Entry<Integer, @Nullable Element> entry : pendingChanges.entrySet()) {
            Integer id = entry.getKey();
            Element before = entry.getValue();
            School live = owner.getSchool(id);
            if (live == null) {
                // The school was deleted; nothing to record if it did not exist before.
                if (before != null) {
                    edits.add(new SchoolEdit(this, id, before, null));
                }
                continue;
            }
            Element after = live.toXml();
            // Unchanged schools are left out, and a batch with no edits is not added at all.
            if (before != null && XmlFiles.sameContent(before, after)) continue;
            edits.add(new SchoolEdit(this, live.getId(), before, after));
        }
        if (!edits.isEmpty()) {
            undoManager.addEdit(new SchoolBatchEdit(this, edits));
        }
        // The next edit starts with no collected states, so its first snapshot per school wins
        // again.
        pendingChanges.clear();
    }
}
