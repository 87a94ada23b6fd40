/*
 * Holds an axis name, unit and transform in final fields. empty() pairs an empty name with
 * Unit.NONE and the identity transform, and isEmpty checks only the name, so any spec with an
 * empty name counts as empty.
 */
package no.torteno.tools.axis;

import no.torteno.tools.param.Unit;

public class AxisSpec {

  private final String name;
  private final Unit unit;
  private final Transform transform;

  public AxisSpec(String name, Unit unit, Transform transform) {
    this.name = name;
    this.unit = unit;
    this.transform = transform;
  }

  public static AxisSpec empty() {
    return new AxisSpec("", Unit.NONE, Transform.identity());
  }

  public boolean isEmpty() {
    return this.name.isEmpty();
  }

  public String getName() {
    return this.name;
  }

  public Unit getUnit() {
    return this.unit;
  }

  public Transform getTransform() {
    return this.transform;
  }
}
