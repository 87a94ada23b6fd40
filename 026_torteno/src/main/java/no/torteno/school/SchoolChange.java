/*
 * One school's share of an undoable step: it holds the school number plus XML snapshots of the
 * school before and after the step. Undo replays the old snapshot and redo replays the new one,
 * both through the registry reached via the owning history.
 */
package no.torteno.school;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

class SchoolChange {

    private final int schoolId;

    @Nullable
    private final Element oldElement;

    @Nullable
    private final Element newElement;

    final SchoolHistory owner;

    /**
     * A null oldElement means the school did not exist before the step, and a null newElement
     * means it was removed during the step. This matches how SchoolHistory.commit builds its
     * changes.
     */
    SchoolChange(SchoolHistory owner, @Nullable int schoolId, @Nullable Element oldElement, @Nullable Element newElement) {
        super();
        this.owner = owner;
        this.schoolId = schoolId;
        this.oldElement = oldElement;
        this.newElement = newElement;
    }

    final void undo() {
        apply(oldElement);
    }

    final void redo() {
        apply(newElement);
    }

    /**
     * Picks one of three cases by looking at whether the number is live now and whether the
     * snapshot is null.
     */
    private void apply(@Nullable Element element) {
        School school = owner.owner.getSchool(schoolId);
        // No live school with this number means the replay recreates it from the snapshot under
        // its old number.
        if (school == null) {
            owner.owner.loadSchool(schoolId, element);
        } else if (element == null) {
            // A null snapshot for a live school means the school must not exist at this end of the
            // step.
            owner.owner.removeSchool(school);
        } else {
            school.loadFromElement(element, owner.owner);
            // Posting to the update queue runs the registry's listener, which calls fireChanged
            // for the reloaded school.
            owner.owner.getUpdates().post(school);
        }
    }

}
