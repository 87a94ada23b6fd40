/*
 * Converts raw sonar datagrams into calibrated rows of a beam-by-sample grid. The constructor
 * fixes, from one reference datagram, the calibration for its beam mode, the row width, the range
 * offset in samples and an absorption compensation curve. computeRow adds compensation and
 * subtracts a per-datagram level for each sample. buildGrid places rows by beam and fills beams
 * without data with negative infinity.
 */
package no.torteno.beam.raw1;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.SonarImage;
import no.torteno.coords.transform.BeamMath;
import no.torteno.tools.Maths;
import no.torteno.tools.report.Reporter;

final class RawBeamGridBuilder {

    private final no.torteno.korona.data.model.acoustic.sonar.Sonar source;
    private final RawDatagram datagram;
    private final BeamType beamType;
    private final no.torteno.korona.data.format.settings.calibration.TransducerCalibration calibration;
    private final int beamCount;
    private final int centerIndex;
    private final int gridWidth;
    private final float[] compensation;

    RawBeamGridBuilder(no.torteno.korona.data.model.acoustic.sonar.Sonar src, RawDatagram dg, BeamType type) {
        this.source = src;
        this.datagram = dg;
        this.beamType = type;
        String mode = dg.beamMode == 0 ? "omni" : "vertical";
        calibration = src.getSurvey().getCalibrations().forMode(mode).forSonar(src);
        beamCount = src.getBeams().size();
        // Calibration range offset converted to samples, defaulting to 3.0 when absent. For
        // example, 3.0 with a sample distance of 0.05 gives 60.
        centerIndex = Math.round(calibration.getGeneral().rangeOffset.orElse(3.0f) / dg.getSampleDistance());
        // Rows span from sample 0 to the end of the reference datagram, offset + count, clamped at
        // zero.
        gridWidth = Math.max(0, dg.offset + dg.count);
        float spacing = type == BeamType.Sv ? 20.0f : 40.0f;
        compensation = BeamMath.buildAbsorptionCurve(gridWidth, dg.getSampleDistance(), spacing, dg.absorptionCoefficient);
    }

    SonarImage buildGrid(List<RawDatagram> list) {
        float[][] grid = new float[beamCount][];
        for (RawDatagram raw : list) {
            // Omni datagrams are placed by direction angle, others by channel minus one. A later
            // datagram for the same beam replaces the earlier row.
            int beam = raw.beamMode == 0 ? wrapIndex(raw.direction, beamCount) : raw.channel - 1;
            grid[beam] = computeRow(raw);
        }
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == null) {
                grid[i] = new float[gridWidth];
                Arrays.fill(grid[i], Float.NEGATIVE_INFINITY);
            }
        }

        return new SonarImage(grid, datagram.getSampleDistance());
    }

    float[] computeRow(RawDatagram raw) {
        short beamNo = raw.channel;
        no.torteno.korona.data.model.acoustic.sonar.SonarBeam beam = (no.torteno.korona.data.model.acoustic.sonar.SonarBeam) source.getBeams().get(beamNo - 1);
        no.torteno.korona.data.format.settings.calibration.BeamCalibration beamCal = (no.torteno.korona.data.format.settings.calibration.BeamCalibration) calibration.forBeam(beam, beamNo).orElse(no.torteno.korona.data.format.settings.calibration.BeamCalibration.EMPTY);
        // A transmit power of 0 is replaced by the fixed value and reported once per file.
        double power = raw.transmitPower != 0 ? raw.transmitPower : 4633;     // NB: Only apply if equals 0
        if (raw.transmitPower == 0) {
            Path path = source.getPath();
            Reporter.reportOnce("Changing transmit power from 0 to " + power + "  for " + path + " (NB: Reported only once per file)", path);
        }
        // When in omni mode check if differs
        if ((raw.beamMode == 0) && beamCal.beamWidthMode.isPresent() && beamCal.beamWidthMode.get() != raw.beamWidthMode) {
            Path path = source.getPath();
            Reporter.reportOnce("Beam width mode (" + raw.beamWidthMode + ") != calibration (" + beamCal.beamWidthMode.get() + ") for " + path + " (NB: Reported only once per file)", path);
        }
        if (raw.noiseFilter != 0) {
            Path path = source.getPath();
            Reporter.reportOnce("Noise filter is " + raw.noiseFilter + " for " + path + " (NB: Reported only once per file)", path);
        }
        if (beamCal.frequency.isPresent() && beamCal.frequency.get() != raw.frequency) {
            Path path = source.getPath();
            Reporter.reportOnce("Frequency (" + Maths.square(raw.frequency) + ") != calibration (" + Maths.square(beamCal.frequency.get()) + ") for " + path + " (NB: Reported only once per file)", path);
        }
        double p = raw.soundVelocity;
        double ratio = p / raw.frequency;
        double tilt = raw.tilt;
        double calFreq = beamCal.frequency.orElse(raw.frequency);
        double calPulse = beamCal.pulseLength.orElse(raw.pulseLength);
        // Gain comes from calibration, or else from the datagram's receive plus transmit gains. It
        // is shifted by the correction for the actual frequency and pulse length minus that for
        // the calibrated values, which cancel when equal.
        double correction = beamCal.gain.orElse(raw.gainRx + raw.gainTx)
                + BeamMath.computeCorrection(raw.frequency, raw.pulseLength)
                - BeamMath.computeCorrection(calFreq, calPulse);
        double level;
        // Sv uses the effective pulse length and adds the equivalent beam angle; other types use a
        // 16π² denominator without them. Tilt 0 adds nothing, since log10(cos 0) is 0, while tilt
        // 60 adds 40 × log10(0.5) ≈ -12.04.
        if (beamType == BeamType.Sv) {
            double calOffset = beamCal.equivalentBeamAngle.orElse(raw.equivalentBeamAngle);
            double calMeasure = beamCal.effectivePulseLength.orElse(raw.pulseLength);
            level = 10 * Math.log10(power * Maths.square(ratio) * p * calMeasure / (32 * Maths.square(Math.PI)))
                    + correction
                    + 40.0 * Math.log10(Math.cos(Math.toRadians(tilt)))
                    + calOffset;
        } else {
            level = 10 * Math.log10(power * Maths.square(ratio) / (16 * Maths.square(Math.PI)))
                    + correction
                    + 40.0 * Math.log10(Math.cos(Math.toRadians(tilt)));
        }

        float[] samples = raw.getSamples();
        float[] row = new float[gridWidth];
        // Row position of sample 0, shifted by the range offset. For example, offset 10 and
        // centerIndex 60 give -50: samples before 50 are dropped and copying starts at row
        // position 0, with unfilled positions left at negative infinity.
        int index = raw.offset - centerIndex;
        int start = Math.max(0, -index);
        int end = Math.min(samples.length, gridWidth - index);
        int k = start + index;
        Arrays.fill(row, 0, k, Float.NEGATIVE_INFINITY);
        for (int i = start; i < end; i++, k++) {
            row[k] = (float) (samples[i] + compensation[k] - level);
        }
        Arrays.fill(row, k, row.length, Float.NEGATIVE_INFINITY);

        return row;
    }

    /**
     * Splits the circle into count equal sectors counted from the negated angle. For example, 64
     * beams and angle 10 give floor(-10 / 5.625) = -2 before Maths.mod with 64.
     */
    private static int wrapIndex(double angle, int count) {
        return Maths.mod((int) Math.floor(-angle / (360.0 / count)), count);
    }
}
