package no.torteno.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoManager;

import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

/**
 * Snapshots each school before its first change. commit turns the snapshots into one undo step,
 * and at most 10 steps are kept.
 */
public class SchoolHistory {

    final SchoolRegistry2 owner;

    private final UndoManager undoManager = new UndoManager();

    private final Map<Integer, Element> originalElements
            = new HashMap<Integer, Element>();

    /**
     * Set while an undo or redo runs, so the changes it causes are not recorded as new snapshots.
     */
    boolean applying;

    SchoolHistory(SchoolRegistry2 owner) {
        super();
        this.owner = owner;
        undoManager.setLimit(10);
    }

    void clearHistory() {
        undoManager.discardAllEdits();
        originalElements.clear();
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    public void undo() {
        if (!canUndo()) {
            return;
        }
        undoManager.undo();
    }

    public void redo() {
        if (!canRedo()) {
            return;
        }
        undoManager.redo();
    }

    /**
     * Only the first snapshot per school is kept until commit, so commit compares against the
     * state at the start of the step.
     */
    public void recordOriginal(School school) {
        if (applying) {
            return;
        }
        if (!originalElements.containsKey(school.getNumber())) {
            originalElements.put(school.getNumber(), school.toElement());
        }
    }

    void recordCreation(School school) {
        if (applying) {
            return;
        }
        // A null snapshot marks the school as created in this step, replacing any earlier
        // snapshot.
        originalElements.put(school.getNumber(), null);
    }

    /**
     * A missing school becomes a deletion unless it was created in this step, and a null snapshot
     * of an existing school becomes a creation. An unchanged school is skipped. No edit is added
     * when nothing changed, and the snapshots are always cleared.
     */
    public void commit() {
        List<SchoolChange> changes = new ArrayList<>();
        for (Map.Entry<Integer, Element> entry : originalElements.entrySet()) {
            Integer index = entry.getKey();
            Element before = entry.getValue();
            School current = owner.getSchool(index);
            if (current == null) {
                // A school created and removed in this step existed at neither end.
                if (before != null) {
                    changes.add(new SchoolChange(this, index, before, null));
                }
            } else {
                Element after = current.toElement();
                if (before != null && XmlFiles.isEqual(before, after)) {
                    continue;
                }
                changes.add(new SchoolChange(this, current.getNumber(), before, after));
            }
        }
        if (!changes.isEmpty()) {
            undoManager.addEdit(new SchoolHistoryEdit(this, changes));
        }
        originalElements.clear();
    }

}
