/*
 * Pings are 2e7 time units apart from a fixed base time. Positions step 1e-4 in both coordinates
 * per ping from (-7.5, 69.45), so ping 10 is at (-7.499, 69.451).
 */
package no.torteno.promus.bottom;

import no.torteno.korona.data.model.PingHeader;
import no.torteno.korona.data.model.datagrams.beam.BeamData;
import no.torteno.korona.data.source.synthetic.SyntheticDataSource;
import no.torteno.tools.geo.GeoPosition;

/**
 * Creates data whose position moves by a constant step per ping and whose samples fall off linearly
 */
public final class SyntheticBottomLine extends SyntheticDataSource {
  private static final long baseTime = 128247623296867500L;
  private static final double startX = -7.5;
  private static final double startY = 69.45;

  @Override
  protected long getPingTime(long pingNumber) {
    return baseTime + pingNumber * 2 * 1000 * 10000;
  }

  @Override
  protected GeoPosition locationAt(long pingNumber) {
    return new GeoPosition(startX + pingNumber * 1e-4, startY + pingNumber * 1e-4);
  }

  @Override
  protected void fillSamples(BeamData ping, PingHeader config) {
    final float[] s = new float[100];
    for (int i = 0; i < s.length; ++i) {
      // Sample i gets -i, so the values run 0, -1, ..., -99.
      s[i] = -i;
    }
    ping.setSamples(s);
  }
}
