/*
 * A ping module that writes text files for a sparse grid of beams on every pingInterval-th ping.
 * start must run first: it reads the EchoConfiguration and stores its sector size as beamStride,
 * which is used to split channel numbers into a sector and a beam. Each written file holds the
 * ping counter and the beam's angles, then one line per sample.
 */
package no.torteno.promus.processing;

import java.io.PrintWriter;
import java.nio.charset.Charset;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.file.FileWriters;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.FileParameter;
import no.torteno.tools.param.NodeKind;

/**
 * Writes the samples of selected beams to text files.
 * Output files:
 *    T#F#S#.beam (time, sector, beam)
 */
public class BeamFileWriter extends SimplePingModule {

  public final IntParameter pingInterval = new IntParameter(
      new ParameterName("PingInterval"),
      10,
      Unit.NONE,
      "Intervals between pings"
  );

  public final IntParameter alongShipInterval = new IntParameter(
      new ParameterName("AlongShipBeamInterval"),
      5,
      Unit.NONE,
      "Alongship beam interval"
  );

  public final IntParameter acrossShipInterval = new IntParameter(
      new ParameterName("AcrossShipBeamInterval"),
      5,
      Unit.NONE,
      "Across ship beam interval"
  );

  public final FileParameter outputDir = new FileParameter(
      new ParameterName("OutputDir"),
      null, NodeKind.DIRECTORIES,
      "Output directory"
  );

  private EchoConfiguration echoConfig;

  private int beamStride;

  private long pingCounter = 0;

  /**
   * The file is named from the ping time in milliseconds, the sector and the beam. Each sample
   * line holds the level, the vertical offset (-range × sin(elevation)), the time and the slant
   * range. For example, with a sample distance of 0.1, index 20 gives a slant range of 2.0. At an
   * elevation whose sine is 0.5, the offset is -1.0.
   */
  private void writeBeamFile(ChannelData channel, int sector, int beam) {
    try (PrintWriter writer = FileWriters.newPrintWriter(
        outputDir.getPath().resolve("T"+channel.getPing().getTimeMillis()+"F"+sector+"S"+beam+".beam"),
        Charset.defaultCharset()
    )) {
      writer.println(pingCounter);
      writer.println(echoConfig.getRowAngleRad(channel.getChannel()));
      double elAngle = echoConfig.getRowElevationRad(channel.getChannel());
      writer.println(elAngle);
      double sineAngle = Math.sin(elAngle);
      int bIdx = 0;
      for (float sample : channel.getValues()) {
        float slantRange = bIdx*channel.getSampleDistance();
        writer.println(sample+" "+((float)(-slantRange*sineAngle))+" "+bIdx*channel.getSampleDuration()+" "+slantRange);
        ++bIdx;
      }
    }
  }

  private void writeBeams(Ping ping) {
    for (ChannelData channel : ping.getRecords()) {
      int beam = channel.getChannel();
      int sector = beamIndexOf(beam);
      // Only sectors 1, 1+interval, 1+2×interval and so on are kept. For example, an interval of 5
      // keeps sectors 1, 6 and 11.
      if ((sector-1)%acrossShipInterval.getInt() != 0)
        continue;
      // Example: with a stride of 10, channel 23 falls in sector 3 (22/10+1) and is beam 3 within
      // it (23-20).
      int beamIndex = beam-beamStride*(sector-1);
      if ((beamIndex-1)%alongShipInterval.getInt() != 0)
        continue;
      writeBeamFile(channel, sector, beamIndex);
    }
  }

  private int beamIndexOf(int channelNo) {
    return (channelNo-1)/beamStride +1;
  }

  @Override
  protected void start() {
    echoConfig = getDataContext().getSetup().getComponent(EchoConfiguration.class);
    if (echoConfig != null)
      beamStride = echoConfig.getSectorSize();
  }

  protected void processPing(Ping ping) {
    // The counter starts at 0, so the first ping is written. With an interval of 10, pings 0, 10,
    // 20 and so on are written. The increment comes after the write, so files record the index of
    // their own ping.
    if (pingCounter % pingInterval.getInt() == 0) {
      writeBeams(ping);
    }
    ++pingCounter;
  }
}
