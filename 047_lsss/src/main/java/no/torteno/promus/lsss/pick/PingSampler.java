/*
 * Projects the pings around a centre ping into geometries expressed relative to the ping the
 * sampler was built with, so neighbouring pings can be drawn in that ping's frame.
 */
package no.torteno.promus.lsss.pick;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRef;
import no.torteno.korona.data.source.PingSeries;
import no.torteno.korona.data.util.projection.DefaultPingProjector;
import no.torteno.korona.data.util.projection.PingProjector;
import no.torteno.tools.math.geom.Geometry;

class PingSampler {
  private final PingProjector projector;
  
  PingSampler(Ping ping, PingSeries dataSource) {
    this.projector = new DefaultPingProjector(dataSource.getPings(), ping);
  }

  final List<Geometry> collectSamples(PingRef begin, PingSeries dataSource, int range) {
    List<Geometry> pings = new ArrayList<>();
    // Visits indices begin-range through begin+range inclusive, 2*range+1 slots; indices where
    // pingAt returns null are skipped, so the list can be shorter, and range 0 yields at most the
    // centre ping.
    for (int delta = -range; delta <= range; ++delta) {
      final PingRef p = dataSource.getPings().pingAt(begin.getIndex() + delta);
      if (p != null) {
        pings.add(this.projector.project(p, 0));
      }
    }
    return pings;
  }  
}
