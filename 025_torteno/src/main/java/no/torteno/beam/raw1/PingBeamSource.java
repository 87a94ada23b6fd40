/*
 * Wraps one source file and its ping source, and turns the pings into SonarEntry beams. The
 * constructor does two things before any beams exist: it indexes every Pco0Datagram by time, and
 * it copies the first known ping position onto the pings before it. createBeams picks its path by
 * whether that index is empty. With no Pco0 datagrams, each ping becomes one Raw1Ping. Otherwise
 * each ping gets an OMNI PingModeSource, plus a VERTICAL one when the first configuration has a
 * vertical ping configuration. The package-private getters let those per-ping objects reach the
 * file, the ping source and the index.
 */
package no.torteno.beam.raw1;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.source.PingSource;
import no.torteno.korona.data.source.SourceFile;
import no.torteno.profos.data.SonarEntry;
import no.torteno.tools.Maths;
import no.torteno.tools.interval.IntervalMap;
import no.torteno.tools.interval.TreeIntervalMap;

public final class PingBeamSource {

  private final SourceFile file;
  private final PingSource pingSource;
  // FIXME Check if there is benefit from having somewhere else
  private final IntervalMap<Long, Pco0Datagram>
          pco0Index = new TreeIntervalMap<>();

  //----------------------------------------------------------------------------

  public PingBeamSource(SourceFile file,
                        PingSource pingSource) {
    this.file = file;
    this.pingSource = pingSource;
    // Each configuration is stored with an interval from its own time up to Long.MAX_VALUE, so
    // every later ping time falls inside it.
    Maths.ofType(pingSource.getDatagrams(), Pco0Datagram.class)
            .forEach(pco0 -> pco0Index.put(pco0.getTime(), Long.
                    MAX_VALUE, pco0));

    propagateCalibration();
  }

  //----------------------------------------------------------------------------

  private void propagateCalibration() {
    // Finds the first ping whose position is non-null and gives that same position object to every
    // earlier ping. Later pings keep their own position. Example: positions [null, null, P, Q]
    // become [P, P, P, Q]. If no ping has a position, nothing changes; if the first ping has one,
    // the inner loop runs zero times.
    var pings = pingSource.getPings();
    for (int i = 0; i != pings.size(); i++) {
      var calibration = pings.get(i).getPosition();
      if (calibration != null) {
        for (int j = 0; j < i; j++) {
          pings.get(j).setPosition(calibration);
        }
        break;
      }
    }
  }

  //----------------------------------------------------------------------------

  SourceFile getFile() {
    return file;
  }

  //----------------------------------------------------------------------------

  PingSource getPingSource() {
    return pingSource;
  }

  //----------------------------------------------------------------------------

  IntervalMap<Long, Pco0Datagram>
  getPco0Index() {
    return pco0Index;
  }

  //----------------------------------------------------------------------------

  public List<SonarEntry> createBeams() {
    // An empty index means there is no Pco0 configuration to split the pings by mode.
    if (pco0Index.isEmpty()) {
      return createSingleBeams();
    } else {
      return createOmniAndVerticalBeams();
    }
  }

  //----------------------------------------------------------------------------

  private List<SonarEntry> createSingleBeams() {
    return pingSource.getPings().stream()
            .map(s -> (SonarEntry) new Raw1Ping(this, s))
            .toList();
  }

  //----------------------------------------------------------------------------

  private List<SonarEntry> createOmniAndVerticalBeams() {
    // Only the first entry the iterator returns decides; later configurations are never checked,
    // so every ping gets a VERTICAL entry or none does.
    var first = pco0Index.iterator().next();
    // vertical beams only if the first config has a vertical ping config
    boolean hasVerticals = hasVerticalBeams(first.getValue());

    // The capacity covers the case of two entries per ping. The OMNI and VERTICAL entries of one
    // ping stay next to each other, in that order.
    var omniAndVerticals = new ArrayList<SonarEntry>(2 *
            pingSource.getPings().size());
    for (var ping : pingSource.getPings()) {
      omniAndVerticals.add(new PingModeSource(this,
              ping, ScanMode.OMNI));

      if (hasVerticals) {
        omniAndVerticals.add(new PingModeSource(this,
                ping, ScanMode.VERTICAL));
      }
    }
    return omniAndVerticals;
  }

  //----------------------------------------------------------------------------

  private static boolean hasVerticalBeams(Pco0Datagram config) {
    // Like findTransceiverConfig, this looks only at the first transceiver. An empty transceiver
    // list yields false here instead of an exception.
    String pc0PrefName = SectorBuilder.
            modeName(ScanMode.VERTICAL);
    // If it lacks the configuration for a vertical beam
    // we ignore it.
    var txList = config.settings.transceivers;
    return !txList.isEmpty() && SectorBuilder
            .findTxPingConfig(txList.getFirst(),
                    pc0PrefName) != null;
  }
}
