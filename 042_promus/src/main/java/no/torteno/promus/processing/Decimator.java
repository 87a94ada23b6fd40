package no.torteno.promus.processing;

import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.data.datagram.ChannelValueDatagram;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.element.channel.ChannelSamples;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;

/**
 * Adds, for every channel, the median of its values taken at every step length
 * as a datagram to the ping.
 *
 */
public class Decimator extends PingComputation {

  public final IntParameter stepLength = new IntParameter(
      new ParameterName("StepLength"),
      20,
      ParameterType.INTEGER,
      "Step length (in samples)"
  );

  /**
   * Adds the decimated median of each channel to the ping.
   * @param in The input ping
   */
  protected void processPing(Ping in) {
    // A non-positive step becomes 1 and is stored back into the parameter.
    if (stepLength.intValue() <= 0)
      stepLength.setValue(1);
    for (ChannelSamples beam : (List<ChannelSamples>) in.getChannelSamples()) {
      float[] data = beam.getValues();
      // One slot more than whole steps; slots past the end repeat the last value. Example: 40
      // values with step 20 take 0, 20 and 39.
      float[] downSampled = new float[data.length/stepLength.intValue()+1];
      int j = 0;
      for (int i = 0; i < downSampled.length; ++i) {
        downSampled[i] = j < data.length ? data[j] : data[data.length-1];
        j += stepLength.intValue();
      }
      Arrays.sort(downSampled);
      // For an even count this picks the upper of the two middle values.
      float median = downSampled[downSampled.length/2];
      in.add(
          new ChannelValueDatagram(
              in.getTime(),
              (short)beam.getChannelNumber(),
              0, median, 0
          )
      );
    }
  }
}
