/*
 * Holds one school's XML before and after an edit and applies either side through the registry. A
 * missing school is loaded from the state, a null state removes the school, and otherwise the
 * school rereads the XML and is fired as dirty so that it gets saved.
 */
package no.torteno.school;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

final class SchoolUndoStep {

  private final int schoolId;
  @Nullable
  private final Element oldState;
  @Nullable
  private final Element newState;
  final SchoolUndoHistory owner;

  SchoolUndoStep(SchoolUndoHistory owner, @Nullable int schoolId, @Nullable Element oldState,
                 Element newState) {
    this.owner = owner;
    this.schoolId = schoolId;
    this.oldState = oldState;
    this.newState = newState;
  }

  final void revert() {
    apply(oldState);
  }

  final void reapply() {
    apply(newState);
  }

  /**
   * null: remove or add school
   *
   * @param state
   */
  private void apply(@Nullable Element state) {
    School school = owner.registry.findSchoolById(schoolId);
    if (school == null) {
      owner.registry.loadSchool(schoolId, state);
    } else {
      if (state == null) {
        owner.registry.removeSchool(school);
      } else {
        school.readXml(state, owner.registry);
        // Firing on dirtySchools hands the school to the dirty tracker through the registry's
        // listener.
        owner.registry.getDirtySchools().fire(school);
      }
    }
  }

}
