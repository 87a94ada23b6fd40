package no.torteno.promus.processing;

import java.util.Arrays;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Adds, for every channel, the median of its values taken at every step length
 * as a datagram to the ping.
 *
 */
public class Decimator extends SimplePingModule {

  public final IntParameter stepLength = new IntParameter(
      new ParameterName("StepLength"),
      20,
      Unit.NONE,
      "Step length (in samples)"
  );

  /**
   * Adds the decimated median of each channel to the ping.
   * @param in The input ping
   */
  protected void processPing(Ping in) {
    // A non-positive step becomes 1 and is stored back into the parameter.
    if (stepLength.getInt() <= 0)
      stepLength.setInt(1);
    for (ChannelData beam : in.getRecords()) {
      float[] data = beam.getValues();
      // One slot more than whole steps; slots past the end repeat the last value. Example: 40
      // values with step 20 take 0, 20 and 39.
      float[] downSampled = new float[data.length/stepLength.getInt()+1];
      int j = 0;
      for (int i = 0; i < downSampled.length; ++i) {
        downSampled[i] = j < data.length ? data[j] : data[data.length-1];
        j += stepLength.getInt();
      }
      Arrays.sort(downSampled);
      // For an even count this picks the upper of the two middle values.
      float median = downSampled[downSampled.length/2];
      in.add(
          new NoiseRecord(
              in.getTime(),
              (short)beam.getChannel(),
              0, median
          )
      );
    }
  }
}
