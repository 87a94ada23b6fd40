/*
 * Turns one ping from a raw sonar file into a SonarRecord that holds a calibrated dB image
 * together with beam geometry and position. buildSector fetches the ping's PCO0 and PIN0 datagrams
 * and takes the first transceiver config. It then picks the transmit ping config whose name starts
 * with the mode name, and the receive fan whose name starts with that config's name, and hands all
 * of these to computeLevels. computeLevels collects the SMS datagrams that belong to the fan and
 * turns each complex sample into a level. A missing datagram, config or fan raises
 * InvalidDataException, while an invalid ping yields an empty record.
 */
package no.torteno.beam.raw1;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.InvalidDataException;
import no.torteno.korona.data.datagram.FanConfig;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.datagram.SmsDatagram;
import no.torteno.korona.data.datagram.TransceiverConfig;
import no.torteno.korona.data.datagram.TxPingConfig;
import no.torteno.korona.data.format.ping.InvalidPing;
import no.torteno.korona.data.format.sonar.calibration.CalibrationEntry;
import no.torteno.korona.data.ping.PingInfo;
import no.torteno.korona.data.ping.model.file.FileContext;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.BeamConfig;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.PositionSample;
import no.torteno.profos.data.SonarImage;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;
import no.torteno.coords.transform.BeamMath;
import no.torteno.tools.Maths;
import no.torteno.tools.UnexpectedValueException;
import no.torteno.tools.load.LoadContext;
import no.torteno.tools.log.Logging;
import no.torteno.tools.log.OnceLogger;

import org.jspecify.annotations.Nullable;

/**
 * Holds static helpers only; the private constructor keeps it from being instantiated.
 */
public final class SectorBuilder {

  /**
   * modeName returns these strings, and they are matched as prefixes against transmit ping config
   * names.
   */
  public static final String pencilMode = "Pencil";
  public static final String inspectionMode = "Inspection";
  public static final String horizontalMode = "Horizontal";
  public static final String verticalMode = "Vertical";

  //----------------------------------------------------------------------------

  private SectorBuilder() {
  }

  // TODO split into parts
  // TODO translate coordinates
  // TODO split from SonarLoader implementation
  static SonarRecord buildSector(
          PingModeSource pms, SonarLoader sonarLoader, BeamType beamType) {
    var ping = pms.getPing();

    // An invalid ping still yields a record with its timestamp, so callers get an entry for it;
    // the image is one empty row with zero sample length and the position values are NaN.
    if (ping instanceof InvalidPing) {
      // invalid ping
      return new SonarRecord(AngleRange.DEFAULT, pms, ping.getTimestampMillis(),
              BeamConfig.empty(), null, new PositionSample(null, Double.NaN, Double.NaN), new SonarImage(new float[1][0], 0.0F),
              sonarLoader);
    }

    var pfe = pms.getPingSource();
    var source = pfe.getPingSource();
    var pi = source.getInfo(ping, new LoadContext());

    // The PCO0 datagram is found by ping time in the source's index; without it the transceiver,
    // ping config and fan cannot be resolved.
    var pco0 = pms.getPingSource().getPco0Index().get(ping.getTime());
    if (pco0 == null) {
      throw new InvalidDataException("No PCO0 datagram for ping " +
              pi.getId() + " in " + pms.getFile());
    }
    // TODO move?
    logNoiseFilter(pco0, source.getContext());

    Path path = pms.getFile();
    var pin0 = pi.getDatagram(Pin0Datagram.class);
    if (pin0 == null) {
      throw new InvalidDataException("No PIN0 datagram for ping " +
              pi.getId() + " in " + path);
    }

    // For example, OMNI maps to "Horizontal", so the first ping config whose name starts with
    // "Horizontal" is used.
    String beamMode = modeName(pms.getMode());
    TransceiverConfig txConfig = findTransceiverConfig(pco0, pi, path);

    TxPingConfig pc = findTxPingConfig(txConfig, beamMode);
    if (pc == null) {
      throw new InvalidDataException("No tx ping config for prefix " +
              beamMode + " for ping " +
              pi.getId() + " in " + path);
    }

    // The fan is matched using the ping config's whole name as a prefix, so fan names must begin
    // with that name.
    FanConfig fan = findFanByPrefix(txConfig, pc.name);
    if (fan == null) {
      throw new InvalidDataException("No fan for " + pc.name +
              " for ping " + pi.getId() + " in " + path);
    }

    var image = computeLevels(pi, pin0, txConfig, pc, fan, pms.getMode(), beamType);

    float startAngle;
    AngleRange range;
    switch (pms.getMode()) {
      case OMNI -> {
        // With a full 360 sector, the start angle lies halfway between the negated, normalized
        // azimuths of the first and last transducer groups. Otherwise it is the negated direction
        // azimuth minus half the width; for example, azimuth 90 and width 120 give -150 before
        // normalization.
        boolean uses360 = pc.sectorWidth == 360;
        if (uses360) {
          startAngle = (float) Maths.interpolate(
                  Maths.normalizeAngle(-AngleUtils.toAzimuth(fan.groups.getFirst().angle)),
                  Maths.normalizeAngle(-AngleUtils.toAzimuth(fan.groups.getLast().angle)), 0.5);
        } else {
          startAngle = (float) (Maths.normalizeAngle(-AngleUtils.toAzimuth(
                  pc.direction) - pc.sectorWidth / 2));
        }
        range = new AngleRange(0, pc.sectorWidth);
      }
      case VERTICAL -> {
        startAngle = (float) (Maths.normalizeAngle(-AngleUtils.toAzimuth(
                pc.direction)));
        // Vertical records span from 0 to the negated vertical span, not to a positive width.
        range = new AngleRange(0, -pc.verticalSpan);
      }

      default -> throw new UnexpectedValueException(pms.getMode());

    }

    // The elevation comes from the ping config direction and the sound speed from PIN0.
    var config = new BeamConfig(
            pms.getMode() == ScanMode.OMNI ? 0 : 2,
            startAngle,
            (float) AngleUtils.toElevation(pc.direction),
            (float) pin0.soundSpeed,
            pc.frequency
    );
    var sample = new PositionSample(pi.getPing().getPosition(),
            pin0.heading, pin0.depth);

    return new SonarRecord(range, pms, pi.getTimestampMillis(),
            config, null, sample, image, sonarLoader);
  }

  //----------------------------------------------------------------------------

  public static void logNoiseFilter(Pco0Datagram pco0, FileContext setup) {
    // Every nonzero noise filter value, across all fans of all transceivers, is passed to
    // OnceLogger keyed by the file path.
    var txList = pco0.settings.transceivers;
    txList.stream().flatMap(tx -> tx.receive.fans.stream())
            .mapToInt(fan -> fan.noiseFilter)
            .filter(v -> v != 0)
            .forEach(v -> {
              Path file = setup.getPath();
              OnceLogger.warn("Noise filter is " + v +
                      " for " + file + " (NB: Reported only once per file)", file);
            });
  }

  //----------------------------------------------------------------------------

  static String modeName(ScanMode beamMode) {
    // This switch expression has no default, so adding a ScanMode constant fails to compile until
    // it is mapped here.
    return switch (beamMode) {
      case OMNI -> horizontalMode;
      case VERTICAL -> verticalMode;
      case PENCIL -> pencilMode;
    };
  }

  //----------------------------------------------------------------------------

  public static TransceiverConfig findTransceiverConfig(
          Pco0Datagram pco0,
          PingInfo pi,
          Path path) {
    // Only the first transceiver is used; any extra ones are reported and ignored.
    var txList = pco0.settings.transceivers;
    if (txList.isEmpty()) {
      throw new InvalidDataException("No transceiver config in PCO0 datagram for " +
              "ping " + pi.getId() + " in " + path);
    }
    if (txList.size() > 1) {
      Logging.LOG.warning("More than 1 (" + txList.size() + ") " +
              "transceiver configs in PCO0 datagram for " +
              "ping " + pi.getId() + " in " + path);
    }
    return txList.getFirst();
  }

  //----------------------------------------------------------------------------

  public static @Nullable TxPingConfig findTxPingConfig(
          TransceiverConfig tx, String prefix) {
    // The first config in list order whose name starts with the prefix wins; null means none
    // matched, and buildSector then throws.
    return tx.transmit.pingConfigs.stream()
            .filter(config -> config.name.startsWith(prefix))
            .findFirst().orElse(null);
  }

  //----------------------------------------------------------------------------

  public static @Nullable FanConfig findFanByPrefix(
          TransceiverConfig tx, String prefix) {
    return tx.receive.fans.stream()
            .filter(fan -> fan.name.startsWith(prefix))
            .findFirst().orElse(null);
  }

  //----------------------------------------------------------------------------

  public static int fanStartIndex(TransceiverConfig transceiver, FanConfig fan) {
    // The fan's first global beam index is the sum of the group counts of the fans before it. For
    // example, with fans of 32 and 64 groups, the second fan starts at 32. A fan not in the list
    // gives indexOf -1, and subList then throws.
    int i = transceiver.receive.fans.indexOf(fan);
    List<FanConfig> before = transceiver.receive.fans.subList(0, i);
    return before.stream().mapToInt(e -> e.groups.size()).sum();
  }

  //----------------------------------------------------------------------------

  public static SonarImage computeLevels(
          PingInfo pi, Pin0Datagram pin0,
          TransceiverConfig txConfig, TxPingConfig pc, FanConfig fan,
          ScanMode scanMode,
          BeamType beamType) {

    var context = pi.getFileContext();
    var beamMode = switch (scanMode) {
      case OMNI -> "omni";
      case VERTICAL -> "vertical";
      case PENCIL -> "pencil";
    };
    // The calibration table is chosen by the lowercase mode name and resolved against the file
    // context.
    var calibrations = context.getCalibration().getModes().forMode(beamMode)
            .forContext(context);

    var fanIndexFirst = fanStartIndex(txConfig, fan);
    // exclusive end of the fan's beam indices
    var fanIndexLast = fanIndexFirst + fan.groups.size();

    var sms = pi.datagrams(SmsDatagram.class);
    // Only SMSM datagrams whose first beam lies in the fan's half-open range are kept, so a
    // datagram that starts before the fan is dropped even if it overlaps it.
    var smsGroups = sms
            .filter(datagram -> {
              var s = datagram.header;
              return s.kind.equals("SMSM") &&
                      s.firstBeam >= fanIndexFirst && s.firstBeam < fanIndexLast;
            })
            .toList();
    int beamCount = fanIndexLast - fanIndexFirst;
    // Each row is as long as the largest firstSample + sampleCount; with no matching datagrams it
    // is 0, which leaves the rows empty.
    int sampleCapacity = smsGroups.stream()
            .mapToInt(datagram -> datagram.header.firstSample + datagram.header.sampleCount)
            .max().orElse(0);
    float[][] rect = new float[beamCount][sampleCapacity];
    // Cells that no datagram writes stay at negative infinity.
    Maths.fill(rect, Float.NEGATIVE_INFINITY);

    double transmitPower = pc.transmitter.power;
    double pulseLength = pin0.soundSpeed;
    double pow = pin0.soundSpeed / pc.frequency;
    var mods = new double[beamCount];
    // Builds one dB offset per beam. The calibration lookup uses the 1-based beam number, the
    // group id and the rounded frequency. Gain from the entry replaces the group's gain, and it is
    // adjusted by the correction difference between the config's and the entry's frequency and
    // pulse duration.
    for (int i = 0; i < beamCount; i++) {
      var transducerGroup = fan.groups.get(i);
      var ac = calibrations.lookup(i + 1,
              transducerGroup.id, Maths.round(pc.frequency), null);
      var log = (CalibrationEntry) ac.get(CalibrationEntry.KEY);
      double beamAngle = AngleUtils.toElevation(transducerGroup.angle);
      double depthStart = log.frequency.orElse(pc.frequency);
      double depthEnd = log.pulseDuration.orElse(pc.pulseDuration);
      double calibration = log.gain.orElse(
              transducerGroup.calibration.gain) +
              BeamMath.computeCorrection(pc.frequency, pc.pulseDuration) -
              BeamMath.computeCorrection(depthStart, depthEnd);
      double level;
      // Sv also multiplies by pulseLength and the effective pulse duration and divides by 32π²,
      // while the other branch divides by 16π². Both add 40·log10(cos angle); at 60°, cos is 0.5,
      // which adds about -12.04 dB.
      if (beamType == BeamType.Sv) {
        double unitGain = log.svOffset.orElse(transducerGroup.calibration.svOffset);
        double unitShape = log.effectivePulseDuration.orElse(pc.pulseDuration);
        double tvg = 40 * Math.log10(Math.cos(
                Math.toRadians(beamAngle)));
        level = 10 * Math.log10(transmitPower * Maths.square(pow) *
                pulseLength * unitShape /
                (32 * Maths.square(Math.PI))) + calibration + tvg + unitGain;
      } else {
        level = 10 * Math.log10(transmitPower * Maths.square(pow) /
                (16 * Maths.square(Math.PI))) + calibration + 40 * Math.log10(Math.cos(
                Math.toRadians(beamAngle)));
      }
      mods[i] = level;
    }

    // For example, an interval of 0.0001 with pulseLength 1500 gives 0.075 per sample, and the
    // default start range of 3.0 then gives startSample = round(3.0 / 0.075) = 40.
    double minSampleLength = fan.sampleInterval * pulseLength / 2;
    // The gain passed to the absorption curve is 20 for Sv and 40 for the other beam type.
    float gain = beamType == BeamType.Sv ? 20 : 40;
    float absorption = fan.groups.getFirst().calibration.absorptionCoefficient;
    float[] aCurve = BeamMath.buildAbsorptionCurve(sampleCapacity, minSampleLength, gain,
            absorption);
    float depthOffset = calibrations.getDefaults().startRange.orElse(3.0f);
    // FIXME interpret range limits correctly
    int startSample = (int) Math.round(depthOffset / minSampleLength);
    for (SmsDatagram rx : smsGroups) {
      // Samples are stored as interleaved re, im pairs, one beam after another; beamSampleIndex
      // keeps counting across beams, so the array must hold beamCount × sampleCount pairs.
      float[] gsAbsorption = rx.header.samples;
      int beamSampleIndex = 0;
      int beamStartIndex = rx.header.firstSample;
      int beamEndIndex = beamStartIndex + rx.header.sampleCount;
      int beamIndexFirst = rx.header.firstBeam - fanIndexFirst;
      int beamIndexLast = beamIndexFirst + rx.header.beamCount;

      for (int i = beamIndexFirst; i < beamIndexLast; i++) {
        // omni beams are stored in reverse order
        var row = scanMode == ScanMode.OMNI ?
                rect[beamCount - i - 1] : rect[i];
        double mod = mods[i];
        for (int s = beamStartIndex; s < beamEndIndex; s++) {
          double re = gsAbsorption[beamSampleIndex++];
          double im = gsAbsorption[beamSampleIndex++];
          double power = re * re + im * im;
          // Samples before startSample are dropped, and the rest shift so that row index 0 is
          // startSample. A zero power gives log10 = negative infinity.
          int index = s - startSample;
          if (index >= 0) {
            row[index] = (float) (
                    10 * Math.log10(power) + aCurve[index] - mod);
          }
        }
      }
    }
    // The per-sample length is stored with the rows; an invalid ping uses 0 here.
    return new SonarImage(rect, (float) minSampleLength);
  }
}
