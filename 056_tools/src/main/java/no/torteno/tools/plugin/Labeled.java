package no.torteno.tools.plugin;

import no.torteno.tools.param.ParameterName;

/**
 * Superclass for objects that have a label. Implements {@link Object#toString} to return the label name.
 *
 */
public abstract class Labeled {

  /**
   * The label is not checked for null, and getName() and toString() dereference it.
   */
  protected Labeled(ParameterName label) {
    this.label = label;
  }

  private final ParameterName label;

  public ParameterName getLabel() {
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
