/*
 * Holds one mask per beam of a single ping, in a 1-based channel order, so that beam number n is
 * stored at index n-1. Instances come from a live ping, from XML, or from copy, and PingMask keeps
 * one per ping time. XML output leaves out null and empty beams but records the beam count, so
 * reading it back restores the array length and leaves those slots null. Null and empty beams are
 * treated alike by isEmpty and matches.
 */
package no.torteno.prombe.lsss.engine.schools;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.channel.beam.BeamSamples;
import no.torteno.korona.graphics.masks.BeamMask;
import no.torteno.prombe.sonar.config.SonarConfig;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class PingBeams {

  /**
   * Length is fixed at construction; entries may be null when built from XML or copied from such
   * an instance.
   */
  private final BeamMask[] beams;

  private PingBeams(BeamMask[] beams) {
    this.beams = beams;
  }

  /**
   * Without sonar configuration the ping gets zero beams; otherwise each mask is sized to that
   * channel's sample count, or 0 when the channel has no samples.
   */
  public PingBeams(Ping ping) {
    SonarConfig info = ping.getMetadata().get(SonarConfig.class);
    if (info == null) {
      beams = new BeamMask[0];
    } else {
      beams = new BeamMask[info.getBeamCount()];
      for (int i = 0; i < beams.length; i++) {
        BeamSamples echo = ping.getSamples(i + 1);
        beams[i] = new BeamMask(echo == null ? 0 : echo.getSampleCount());
      }
    }
  }

  /**
   * Each child's channel attribute is 1-based, so channel 3 fills index 2; channels absent from
   * the XML stay null.
   */
  PingBeams(Element element) {
    beams = new BeamMask[Integer.parseInt(element.attributeValue("beamCount"))];
    element.elements().forEach(c -> {
      int ch = Integer.parseInt(c.attributeValue("channel"));
      beams[ch - 1] = new BeamMask(c);
    });
  }

  Element toXml() {
    Element container = DocumentHelper.createElement("ping").
        addAttribute("beamCount", Integer.toString(beams.length));
    for (int i = 0; i < beams.length; i++) {
      BeamMask beam = beams[i];
      if (beam != null && !beam.isEmpty()) {
        container.add(beam.toXml(i + 1, true));
      }
    }
    return container;
  }

  public PingBeams copy() {
    BeamMask[] copy = new BeamMask[beams.length];
    for (int i = 0; i < beams.length; i++) {
      BeamMask b = beams[i];
      if (b != null) {
        copy[i] = b.copy();
      }
    }
    return new PingBeams(copy);
  }

  public BeamMask[] getBeams() {
    return beams;
  }

  @Nullable
  public BeamMask getBeam(int num) {
    return beams[num - 1];
  }

  public BeamMask beamAt(int num) {
    return beams[num - 1];
  }

  public boolean isEmpty() {
    for (BeamMask beam : beams) {
      if (beam != null && !beam.isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Beams are compared slot by slot; when either side is null, only emptiness has to agree,
   * otherwise the flattened interval arrays must be equal.
   */
  public boolean matches(PingBeams other) {
    if (beams.length != other.beams.length) {
      return false;
    }
    for (int i = 0; i < beams.length; i++) {
      BeamMask beam = beams[i];
      BeamMask otherBeam = other.beams[i];
      if (beam == null || otherBeam == null) {
        boolean beamEmpty = beam == null || beam.isEmpty();
        boolean otherEmpty = otherBeam == null || otherBeam.isEmpty();
        if (beamEmpty != otherEmpty) {
          return false;
        }
      } else if (!Arrays.equals(beam.getIntervals().toArray(), otherBeam.getIntervals().toArray())) {
        return false;
      }
    }
    return true;
  }

  public void resetBeams() {
    for (BeamMask beam : beams) {
      if (beam != null) {
        beam.clear();
      }
    }
  }

  /**
   * Walks the other instance's beams by index, so it must not have more beams than this one; a
   * missing local beam receives a copy, so the two instances never share a mask.
   */
  public void merge(PingBeams other) {
    BeamMask[] otherBeams = other.getBeams();
    for (int i = 0; i < otherBeams.length; i++) {
      BeamMask otherBeam = otherBeams[i];
      if (otherBeam == null) {
        continue;
      }
      BeamMask beam = beams[i];
      if (beam == null) {
        beams[i] = otherBeam.copy();
      } else {
        beam.merge(otherBeam);
      }
    }
  }
}
