/*
 * Module that exposes the base, fan and channel parameters and makes a DepthCloneComputation bound
 * to this instance. That computation reads the channel value while processing each ping. Both
 * create and createComputation return a new computation.
 */
package no.torteno.promus.outlier;

import java.util.List;

import no.torteno.korona.computation.Analysis;
import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.DatagramComputation;
import no.torteno.korona.computation.DatagramModule;
import no.torteno.korona.data.model.DataDescriptor;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;

public final class CloneDep1ToDep0Module extends DatagramModule {
  /**
   * Unitless, with a default of channel 1.
   */
  final IntParameter channelParameter = new IntParameter(
      new Label("Channel"), 1, Unit.NONE,
      "The channel to copy dep1 from");

  @Override public List<? extends Parameter<?>> getParameters() {
    return List.of(baseParameter, fanParameter, channelParameter);
  }

  @Override
  public DatagramComputation createComputation(Analysis analysis, DataDescriptor descriptor) {
    return new DepthCloneComputation(this, analysis, descriptor);
  }

  @Override public Computation create(final Analysis analysis,
      final DataDescriptor inputDescriptor) {
    return createComputation(analysis, inputDescriptor);
  }
}
