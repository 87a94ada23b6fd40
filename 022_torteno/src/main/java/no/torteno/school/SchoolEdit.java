package no.torteno.school;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The state of one school before and after an edit, as XML. A {@code null}
 * state means the school does not exist.
 */
final class SchoolEdit {

    private final int schoolId;
    private final @Nullable Element before;
    private final @Nullable Element after;
    final SchoolEdits owner;

    SchoolEdit(SchoolEdits owner, @Nullable int schoolId,
            @Nullable Element before, Element after) {
        this.owner = owner;
        this.schoolId = schoolId;
        this.before = before;
        this.after = after;
    }

    final void undo() {
        applyState(before);
    }

    final void redo() {
        applyState(after);
    }

    private void applyState(@Nullable Element state) {
        School school = owner.owner.getSchool(schoolId);
        if (school == null) {
            // The school does not exist: add it again from the state.
            if (state != null) owner.owner.loadSchool(schoolId, state);
            return;
        }
        if (state == null) {
            // The target state has no school: delete it.
            owner.owner.deleteSchool(school);
            return;
        }
        school.fromXml(state);
        // Marked dirty so the change is recorded in the history.
        owner.owner.getDirtySchools().fire(school);
    }
}
