package no.torteno.promus.processing;


import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Counts the total number of samples in all beams
 *
 */
public class SampleCounter extends SimplePingModule {

  public final IntParameter sampleCount = new IntParameter(
      new ParameterName("SampleCount"),
      0,
      Unit.NONE,
      "File Sample Count"
  );

  /**
   * Adds the sample counts of all channels in the ping to the total.
   * @param in The input ping
   */
  protected void processPing(Ping in) {
    // The running total lives in the parameter, so it carries over from ping to ping. The int sum
    // wraps on overflow.
    int n = sampleCount.getInt();
    //noinspection unchecked
    for (ChannelData beam : in.getRecords()) {
      n += beam.getSampleCount();
    }
    sampleCount.setInt(n);
  }
}
