/*
 * Builds the beam layout of a multibeam configuration datagram from its XML. parse checks the root
 * element name and runs the constructor, which reads the version, the general, frequency and fan
 * settings, the two reference beams and the beam weight, array and calibration blocks. Reference
 * beams are then tied to the last two channels, and only after that is the sector grid built. Any
 * parse error makes parse log a warning and return null.
 */
package no.torteno.prombe.beams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import no.torteno.korona.data.datagram.BeamArrays;
import no.torteno.korona.data.datagram.BeamWeights;
import no.torteno.korona.data.datagram.Calibration;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.DatagramParseException;
import no.torteno.korona.data.datagram.FrequencyInfo;
import no.torteno.korona.data.datagram.GeneralInfo;
import no.torteno.korona.data.datagram.XmlHelper;
import no.torteno.tools.logging.Log;

import org.dom4j.Document;
import org.jetbrains.annotations.Nullable;

public final class Me70Configuration {

  private static final String FAN_ELEMENT = "Fan";
  private static final String REF_BEAM_A = "RefBeamA";
  private static final String REF_BEAM_B = "RefBeamB";

  private final String version;
  private final GeneralInfo general;
  private final FrequencyInfo frequency;
  private final FanParameters fan;
  private final List<ReferenceBeam> refBeams = new ArrayList<>();
  /**
   * Steering angle of each reference beam, keyed by its zero-based channel. assignReferenceBeams
   * fills it and getPhase reads it.
   */
  private final Map<Integer, Float> phaseByIndex = new HashMap<>();
  private final BeamWeights beamWeights;
  private final BeamArrays beamArrays;
  private final Calibration calibration;
  private final SectorGrid sectorGrid;
  private final ConfigurationDatagram source;

  private Me70Configuration(ConfigurationDatagram source, Document doc) {
    this.source = source;
    var configuration = XmlHelper.getChild(doc.getRootElement(), "Configuration");
    // A missing Version element gives the version "0". A present one gives its value attribute.
    var verdiv = XmlHelper.findChild(configuration, "Version");
    if (verdiv != null) {
      var val = XmlHelper.getAttribute(verdiv, "value");
      version =  val;
    } else {
      version = "0";
    }
    try {
      general = new GeneralInfo(XmlHelper.getChild(configuration, "General"));
      frequency = new FrequencyInfo(XmlHelper.getChild(configuration, "Frequency"));
      var fan = new FanParameters(XmlHelper.getChild(configuration, FAN_ELEMENT));
      this.fan = fan;
      refBeams.add(new ReferenceBeam(XmlHelper.getChild(configuration, REF_BEAM_A)));
      refBeams.add(new ReferenceBeam(XmlHelper.getChild(configuration, REF_BEAM_B)));
      beamWeights = new BeamWeights(XmlHelper.getChild(doc.getRootElement(), "BeamWeights"));
      beamArrays = new BeamArrays(XmlHelper.getChild(doc.getRootElement(), "BeamArrays"));
      calibration = new Calibration(XmlHelper.getChild(doc.getRootElement(), "Calibration"));
    } catch (NumberFormatException e) {
      throw new DatagramParseException("Error parsing CON1", e);
    }
    // Must run before buildSectorGrid, because the SectorGrid constructor calls getPhase for each
    // reference beam, and that needs the channels and phases set here.
    assignReferenceBeams();
    sectorGrid = buildSectorGrid();
  }

  /**
   * Turns beam centre angles into sector edges. Each inner edge lies midway between neighbouring
   * beams, and the outer edges reach half a spacing past the end beams. For steering angles -10, 0
   * and 10, the beams lie at 260, 270 and 280 and the edges are 255, 265, 275 and 285, giving
   * three sectors.
   */
  private SectorGrid buildSectorGrid() {
    List<Float> beamAngles = new ArrayList<>();
    int nb = this.fan.getBeamCount();
    for (int ii = 1; ii <= nb; ++ii) {
      var angle = this.getBeamAngle(ii);
      beamAngles.add(angle);
    }

    // Extend the outer edges by half the spacing of the neighbouring beams
    if (beamAngles.size() <= 1) {
      // A spacing needs two beams. A beam count of zero also ends here, since assignReferenceBeams
      // skips its checks in that case.
      throw new DatagramParseException("Number of beams must be greater than 1: " + beamAngles.size());
    }
    var first = beamAngles.getFirst() - 0.5f *
        (beamAngles.get(1) - beamAngles.getFirst());
    var last = beamAngles.getLast() + 0.5f *
        (beamAngles.getLast() - beamAngles.get(beamAngles.size() - 2));

    // Construct new sectors from the middle of the beams
    List<Float> sectorAngles = new ArrayList<>();
    sectorAngles.add(first);
    for (int ii = 0; ii < beamAngles.size() - 1; ++ii) {
      sectorAngles.add(0.5f * (beamAngles.get(ii) + beamAngles.get(ii + 1)));
    }
    sectorAngles.add(last); // Upper edge of last section

    return new SectorGrid(sectorAngles, this);
  }

  /**
   * Returns null both when the root element name does not match and when parsing fails.
   */
  @Nullable
  public static Me70Configuration parse(ConfigurationDatagram source) {
    Document doc = source.getDocument();
    if (doc.getRootElement().getName().equalsIgnoreCase("ME70")) {
      try {
        return new Me70Configuration(source, doc);
      } catch (DatagramParseException ex) {
        Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
      }
    }
    return null;
  }

  private void assignReferenceBeams() {
    if (fan.beamCount > 0) {
      // The reference beams take the two channels after the fan beams, so there must be at least
      // beamCount + 2 frequencies, for example 23 for a 21-beam fan.
      if (beamArrays.frequencies.length < fan.beamCount + 2) {
        throw new DatagramParseException("Not enough channels to assign reference beams");
      }
      for (var rb : this.refBeams) {
        assignChannel(rb.frequency, rb);
        phaseByIndex.put(rb.getChannel(), rb.steeringX);
      }
    }
  }

  /**
   * Matches by exact float equality, trying the next-to-last channel first. If neither of the last
   * two channels matches, parsing fails.
   */
  private void assignChannel(float freq, ReferenceBeam rb) {
    if (beamArrays.frequencies[beamArrays.frequencies.length - 2] == freq) {
      rb.setChannel(beamArrays.frequencies.length - 2);
    } else if (beamArrays.frequencies[beamArrays.frequencies.length - 1] == freq) {
      rb.setChannel(beamArrays.frequencies.length - 1);
    } else {
      throw new DatagramParseException("Unable to assign reference beam");
    }
  }

  public String getVersion() {
    return version;
  }

  public GeneralInfo getGeneral() {
    return general;
  }

  public FrequencyInfo getFrequency() {
    return frequency;
  }

  /**
   * Adds 270 to the stored steering angle, the same offset getBeamAngle uses for fan beams, so a
   * steering angle of 5 gives 275.
   */
  public float getPhase(ReferenceBeam rb) {
    float rawPhase = this.phaseByIndex.get(rb.getChannel());
    return 270.0f + rawPhase;
  }

  public FanParameters getFan() {
    return fan;
  }

  public List<ReferenceBeam> getRefBeams() {
    return refBeams;
  }

  public BeamWeights getBeamWeights() {
    return beamWeights;
  }

  public BeamArrays getBeamArrays() {
    return beamArrays;
  }

  public Calibration getCalibration() {
    return calibration;
  }

  SectorGrid getSectorGrid() {
    return sectorGrid;
  }

  // beamNumber is one-indexed
  private float getBeamAngle(int beamNumber) {
    return 270.0f + this.beamArrays.steeringAngles[beamNumber - 1];
  }

  ConfigurationDatagram getSource() {
    return source;
  }
}
