package no.torteno.school;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

final class SchoolUndoEdit extends AbstractUndoableEdit {

  private final List<SchoolUndoStep> steps;
  final SchoolUndoHistory owner;

  SchoolUndoEdit(SchoolUndoHistory owner, List steps) {
    this.owner = owner;
    this.steps = steps;
  }

  @Override
  public void undo() {
    // The superclass refuses an undo in the wrong state. The finally block clears replaying even
    // if a step throws.
    super.undo();
    owner.replaying = true;
    try {
      steps.parallelStream().forEach(SchoolUndoStep::revert);
    } finally {
      owner.replaying = false;
    }
  }

  @Override
  public void redo() {
    super.redo();
    owner.replaying = true;
    try {
      steps.parallelStream().forEach(SchoolUndoStep::reapply);
    } finally {
      owner.replaying = false;
    }
  }

}
