package no.torteno.promus.processing;

import java.util.List;

import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.element.channel.ChannelSamples;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;

/**
 * Counts the total number of samples in all beams
 *
 */
public class SampleCounter extends PingComputation {

  public final IntParameter sampleCount = new IntParameter(
      new ParameterName("SampleCount"),
      0,
      ParameterType.INTEGER,
      "File Sample Count"
  );

  /**
   * Adds the sample counts of all channels in the ping to the total.
   * @param in The input ping
   */
  protected void processPing(Ping in) {
    // The running total lives in the parameter, so it carries over from ping to ping. The int sum
    // wraps on overflow.
    int n = sampleCount.intValue();
    //noinspection unchecked
    for (ChannelSamples beam : (List<ChannelSamples>) in.getChannelSamples()) {
      n += beam.getSampleCount();
    }
    sampleCount.setValue(n);
  }
}
