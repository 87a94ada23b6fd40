/*
 * Declares the parameters of the PROMUS depth module as public final fields and creates a
 * DepthModuleComputation bound to this instance. Each field carries a label, a default, a unit
 * where given, and a description. getParameters returns every field plus the inherited
 * baseParameter and sampleWindow.
 */
package no.torteno.promus.outlier;

import java.util.List;

import no.torteno.korona.computation.Analysis;
import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.computation.PingModule;
import no.torteno.korona.data.model.DataDescriptor;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;

public final class DepthModulePromus extends PingModule {
  /**
   * Default is 160 m.
   */
  public final FloatParameter initialDepthGuess = new FloatParameter(
      new Label("InitialDepthGuess", "Initial depth guess"), 160,
      Unit.METERS, "Initial guess for depth calculation");
  public final BooleanParameter removeDepthOutliers = new BooleanParameter(
      new Label("RemoveDepthOutliers", "Remove depth outliers"), true,
      "Remove depth outliers");
  public final BooleanParameter iterativeFit = new BooleanParameter(
      new Label("IterativeFit", "Iterative fit"), false,
      "Do iterative plane fitting");
  public final BooleanParameter doInterpolation = new BooleanParameter(
      new Label("DoInterpolation", "Do interpolation"), true,
      "Do interpolation");
  /**
   * Default is -40 dB, in log units.
   */
  public final FloatParameter logSvThreshold = new FloatParameter(
      new Label("LogSv threshold", "Log Sv threshold"), -40,
      Unit.DECIBELS, "Bottom candidate threshold");
  /**
   * 0.03 allows a change of under 3 percent over the span that the description names.
   */
  public final FloatParameter stabilityMeasure = new FloatParameter(
      new Label("StabilityMeasure", "Stability measure"), 0.03f,
      Unit.FRACTION,
      "Stability requirement for pulse. Integral should increase with less than this fraction over 5 steps.");
  /**
   * 0.1 allows a 10 percent deviation.
   */
  public final FloatParameter pulseWidthDeviation = new FloatParameter(
      new Label("PulseWidthDeviation", "Pulse width deviation"), 0.1f,
      Unit.FRACTION,
      "Maximum fractional deviation from expected pulse width");
  /**
   * Unitless with a default of 15; the description counts fans from 1 (lower) to 20 (upper).
   */
  public final IntParameter upperFan = new IntParameter(
      new Label("UpperFan", "Upper fan"), 15, Unit.NONE,
      "Detect bottom below this fan (1 is lower fan, 20 upper)");
  /**
   * The only parameter here with a constraint: it must be at least 0.
   */
  public final FloatParameter startDetectionRange = new FloatParameter(
      new Label("StartDetectionRange", "Start detection range"), 10,
      Unit.METERS, Constraints.atLeast(0f),
      "Will not detect bottom in the range closest to the transducer");

  @Override public List<? extends Parameter<?>> getParameters() {
    // This list is built by hand, so any new parameter field needs an entry here to be returned.
    return List
        .of(baseParameter, sampleWindow, initialDepthGuess, removeDepthOutliers, iterativeFit,
            doInterpolation, logSvThreshold, stabilityMeasure, pulseWidthDeviation, upperFan,
            startDetectionRange);
  }

  @Override public PingComputation createComputation(Analysis analysis, DataDescriptor descriptor) {
    return new DepthModuleComputation(this, analysis, descriptor);
  }

  /**
   * Delegates, so both entry points yield a new DepthModuleComputation.
   */
  @Override public Computation create(final Analysis analysis,
      final DataDescriptor inputDescriptor) {
    return createComputation(analysis, inputDescriptor);
  }
}
