/*
 * Synthetic source whose ping position moves along the x axis from origin by the distance given
 * for each ping number. Its samples mark one box of strong echo that is split into bands.
 * fillSamples recomputes the same shift that locationAt uses, so sample positions and ping
 * positions agree.
 */
package no.torteno.promus.bottom;

import java.awt.geom.Point2D;

import no.torteno.korona.data.model.PingHeader;
import no.torteno.korona.data.model.datagrams.beam.BeamData;
import no.torteno.tools.Numbers;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtils;
import no.torteno.tools.math.geometry.Rotations;
import no.torteno.tools.math.geometry.Vector3;

public final class ShiftedBottomLine extends BottomLineModel {
  @Override protected GeoPosition locationAt(long pingNumber) {
    final Point2D shift = shiftAt(pingNumber);
    return GeoUtils.offset(origin, shift);
  }

  /**
   * Called with a ping number; the shift never has a y part.
   */
  private Point2D shiftAt(long time) {
    final double measure = Numbers.toDouble(distanceAt(time));
    return new Point2D.Double(measure, 0);
  }

  /** Strong echo inside a box split into alternating 200 m bands, weak echo elsewhere. */
  @Override protected void fillSamples(BeamData ping, PingHeader config) {
    final Point2D shift = shiftAt(config.getPingNumber());
    Vector3 beamDirection = this.config.beamDirection(1, ping.getBeamNumber());
    Vector3 beamX =
        Rotations.about(90, new Vector3(0, 0, 1)).rotate(beamDirection);

    final float[] s = new float[2000];
    for (int i = 0; i < s.length; ++i) {
      final double distance = ping.getDistance(i);
      double x = shift.getX() + distance * beamX.getX();
      double y = shift.getY() + distance * beamX.getY();
      double z = ping.getTransducerDepth() - distance * beamX.getZ();

      // Rounding x/200 picks the band. For example, x = 90 gives round(0.45) = 0, which is inside,
      // while x = 150 gives round(0.75) = 1, which is outside.
      final boolean inside =
          Math.round(x / 200) % 2 == 0 && y > 80 && y < 280 && z > 20 && z < 40;
      s[i] = inside ? -40 : -120;
    }

    ping.setSamples(s);
  }
}
