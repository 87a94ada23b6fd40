package no.torteno.tools.plugin;

import no.torteno.tools.param.Label2;

/**
 * Superclass for objects that have a label. Implements {@link Object#toString} to return the label name.
 *
 */
public abstract class Labeled {

  /**
   * The label is not checked for null, and getName() and toString() dereference it.
   */
  protected Labeled(Label2 label) {
    this.label = label;
  }

  private final Label2 label;

  public Label2 getLabel() {
    return label;
  }

  public String getName() {
    return label.getName();
  }

  @Override
  public String toString() {
    return label.getName();
  }


}
