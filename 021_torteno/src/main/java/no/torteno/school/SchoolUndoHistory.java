/*
 * Records school states before an edit and turns them into one undoable edit on commit, kept in a
 * Swing UndoManager that holds at most ten edits. recordBefore keeps the first XML for each id,
 * and recordRemoval stores null for a school that did not exist. commit compares each saved state
 * with the school now in the registry and then clears the saved states. While replaying is true
 * neither recorder stores anything, so registry calls made in that state add no saved states.
 */
package no.torteno.school;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoManager;

import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

public final class SchoolUndoHistory {

  final SchoolRegistry registry;
  private final UndoManager undoManager = new UndoManager();
  private final Map<Integer, Element> savedStates = new HashMap();
  boolean replaying;

  SchoolUndoHistory(SchoolRegistry registry) {
    this.registry = registry;
    undoManager.setLimit(10);
  }

  void clearHistory() {
    undoManager.discardAllEdits();
    savedStates.clear();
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
   * Store state before editing.
   *
   * @param school
   */
  public void recordBefore(School school) {
    if (replaying) {
      return;
    }
    // Only save original.
    if (!savedStates.containsKey(school.getId())) {
      savedStates.put(school.getId(), school.toXml());
    }
  }

  void recordRemoval(School school) {
    if (replaying) {
      return;
    }
    // No previous state
    savedStates.put(school.getId(), null);
  }

  /**
   * Compare with saved states and register as an UndoableEdit if there is a change.
   */
  public void commit() {
    // Register corresponding UndoableEdit.
    List<SchoolUndoStep> steps = new ArrayList();
    for (Map.Entry<Integer, Element> entry : savedStates.entrySet()) {
      Integer id = entry.getKey();
      Element oldState = entry.getValue();
      School school = registry.findSchoolById(id);
      if (school == null) {
        // A school added and removed in this edit existed at neither end.
        if (oldState != null) {
          steps.add(new SchoolUndoStep(this, id, oldState, null));
        }
      } else {
        Element newState = school.toXml();
        // A null old state means the school was added, giving a step from nothing to its current
        // XML.
        if (oldState == null || !XmlFiles.equal(oldState, newState)) {
          steps.add(new SchoolUndoStep(this, school.getId(), oldState, newState));
        }
      }
    }
    if (!steps.isEmpty()) {
      undoManager.addEdit(new SchoolUndoEdit(this, steps));
    }
    // Clearing starts the next edit fresh, even when nothing changed.
    savedStates.clear();
  }

}
