package no.torteno.tools.axis;

import no.torteno.tools.param.Unit;

public class AxisSpec {

  private final String name;
  private final Unit axis;
  private final Transform transform;

  public AxisSpec(String name, Unit axis, Transform transform) {
    this.name = name;
    this.axis = axis;
    this.transform = transform;
  }

  public static AxisSpec empty() {
    return new AxisSpec("", Unit.NONE, Transform.identity());
  }

  /**
   * Emptiness depends on the name alone, so a named spec with default statistics is not empty.
   */
  public boolean isEmpty() {
    return this.name.isEmpty();
  }

  public String getName() {
    return this.name;
  }

  public Unit getAxis() {
    return this.axis;
  }

  public Transform getTransform() {
    return this.transform;
  }
}
