/*
 * Groups several SchoolEdit steps into one undoable edit. Undo runs the steps last to first and
 * redo runs them first to last, with the owner's applying flag raised throughout.
 */
package no.torteno.school;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

final class SchoolBatchEdit extends AbstractUndoableEdit {

  private final List<SchoolEdit> steps;
  final SchoolEdits owner;

  SchoolBatchEdit(SchoolEdits owner, List steps) {
    this.owner = owner;
    this.steps = steps;
  }

  @Override
  public void undo() {
    // The superclass refuses an undo in the wrong state. The finally block clears applying even
    // if a step throws.
    super.undo();
    owner.applying = true;
    try {
      // The steps run in reverse so that each one is undone against the state its own redo left.
      for (int i = steps.size() - 1; i >= 0; i--) steps.get(i).undo();
    } finally {
      owner.applying = false;
    }
  }

  @Override
  public void redo() {
    super.redo();
    owner.applying = true;
    try {
      steps.forEach(SchoolEdit::redo);
    } finally {
      owner.applying = false;
    }
  }

}
