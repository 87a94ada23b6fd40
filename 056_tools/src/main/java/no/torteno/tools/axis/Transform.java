/*
 * A function on doubles that also works wherever a DoubleUnaryOperator is expected, because
 * applyAsDouble forwards to transform.
 */
package no.torteno.tools.axis;

import java.util.function.DoubleUnaryOperator;

import no.torteno.tools.MathUtils;

public interface Transform extends DoubleUnaryOperator {
  @Override
  default double applyAsDouble(double x) {
    return transform(x);
  }

  double transform(double x);

  static Transform identity() {
    return x -> x;
  }

  static Transform offset(double d) {
    return x -> MathUtils.offset(x, d);
  }
}
