/*
 * Converts RAW1 power samples into calibrated Sv or TS values. The constructor fixes, from a
 * reference datagram, the calibration table for its mode, the range gate in samples and the range
 * compensation profile. buildRow then applies per-channel calibration to one datagram, and
 * buildMatrix places each datagram's row into its sector. All rows share the reference length, and
 * samples outside the data are set to negative infinity.
 */
package no.torteno.echo.raw1;

import static java.lang.Math.PI;
import static java.lang.Math.cos;
import static java.lang.Math.floor;
import static java.lang.Math.log10;
import static java.lang.Math.toRadians;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.SonarImage;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.reader.calibration.table.CalibrationTable;
import no.torteno.korona.data.reader.calibration.table.ChannelCalibration;
import no.torteno.tools.MathUtils;
import no.torteno.tools.logging.OncePerFileLog;

/**
 * Builds the Sv/TS sample matrix for a Raw1 ping.
 */
class SampleMatrixBuilder {

    private final DataFile dataFile;
    private final RawDatagram pingData;
    private final EchoType scatterMode;
    private final CalibrationTable calibration;
    private final int sectorCount;
    private final int sampleOffset;
    private final int sampleCount;
    private final float[] compensation;

    SampleMatrixBuilder(DataFile dataFile, RawDatagram pingData, EchoType scatterMode) {
        this.dataFile = dataFile;
        this.pingData = pingData;
        this.scatterMode = scatterMode;

        String mode = (pingData.getMode() == 0) ? "omni" : "vertical";
        // Mode 0 selects the omni calibration; every other mode, 2 included, uses the vertical
        // one.
        calibration = dataFile.getCalibrations().forMode(mode).resolve(dataFile);

        List<Channel> sectors = dataFile.getChannels();
        sectorCount = sectors.size();
        // Channel numbers are 1-based, so channel n is found at list index n - 1.
        ChannelCalibration refSectorCal = calibrationInfo(calibration, pingData.getChannelNumber(), sectors.get(pingData.getChannelNumber() - 1));
        // The range offset in metres, 3 if uncalibrated, is turned into a sample count: 3 m at 0.1
        // m spacing gives 30 samples.
        sampleOffset = Math.round(refSectorCal.rangeOffset.orElse(3f) / pingData.getSampleDistance());
        // Row length, counting from sample zero to the last sample of the reference datagram.
        sampleCount = Math.max(0, pingData.getSampleOffset() + pingData.getSampleCount());

        // 20 for Sv, 40 for the other echo types
        float maxRange = (scatterMode == EchoType.Sv) ? 20f : 40f;
        compensation = ProfileUtils.logProfile(sampleCount, pingData.getSampleDistance(), maxRange, pingData.getAbsorptionCoefficient());
    }

    SonarImage buildMatrix(List<RawDatagram> sectorData) {
        float[][] samples = new float[sectorCount][];
        // The loop variable shadows the field, so the returned image below uses the reference
        // datagram's sample distance.
        for(RawDatagram pingData : sectorData) {
            int sector;
            // Omni datagrams are placed by their direction angle and all others by channel; when
            // two datagrams land on one sector, the later one overwrites the earlier.
            if(pingData.getMode() == 0) {
                sector = beamIndexOf(pingData.getDirection(), sectorCount);
            }
            else {
                sector = pingData.getChannelNumber() - 1;
            }
            samples[sector] = buildRow(pingData);
        }
        for(int i = 0; i < samples.length; ++i) {
            // A sector without a datagram gets a full row of negative infinity, so the matrix has
            // no null rows.
            if(samples[i] == null) {
                samples[i] = new float[sampleCount];
                Arrays.fill(samples[i], Float.NEGATIVE_INFINITY);
            }
        }
        return new SonarImage(samples, pingData.getSampleDistance());
    }

    float[] buildRow(RawDatagram echoTransceiver) {
        int sectorId = echoTransceiver.getChannelNumber();
        List<Channel> sectors = dataFile.getChannels();
        Channel sector = sectors.get(sectorId - 1);
        ChannelCalibration sectorCalibration = calibrationInfo(calibration, sectorId, sector);
        // Wavelength, sound speed over frequency, used squared in both coefficient formulas.
        double R_sbase = echoTransceiver.getSoundSpeed() / echoTransceiver.getFrequency();
        double pt = echoTransceiver.getTransmitPower();

        if(pt == 0) {
            pt = 4633;
            Path dgmPath = dataFile.getPath();
            OncePerFileLog.report("Changing transmit power from 0 to " + pt + "  for " + dgmPath + " (NB: Reported only once per file)", dgmPath);
        }

        // These checks only log, once per file; the row is still built with the values as given.
        if(echoTransceiver.getMode() == 0 && (sectorCalibration.beamWidthMode.isPresent() && sectorCalibration.beamWidthMode.get() != echoTransceiver.getBeamWidthMode())) {
            Path dgmPath = dataFile.getPath();
            OncePerFileLog.report("Beam width mode (" + echoTransceiver.getBeamWidthMode() + ") != calibration (" + sectorCalibration.beamWidthMode.get() + ") for " + dgmPath + " (NB: Reported only once per file)", dgmPath);
        }
        if(echoTransceiver.noiseFilter != 0) {
            Path dgmPath = dataFile.getPath();
            OncePerFileLog.report("Noise filter is " + echoTransceiver.noiseFilter + " for " + dgmPath + " (NB: Reported only once per file)", dgmPath);
        }
        if(sectorCalibration.frequency.isPresent() && sectorCalibration.frequency.get() != echoTransceiver.frequency) {
            Path dgmPath = dataFile.getPath();
            OncePerFileLog.report("Frequency (" + MathUtils.format(echoTransceiver.frequency) + ") != calibration (" + MathUtils.format(sectorCalibration.frequency.get()) + ") for " + dgmPath + " (NB: Reported only once per file)", dgmPath);
        }

        double coef;
        // Sv uses the equivalent beam angle and effective pulse length, falling back to the
        // datagram's values. It also corrects for the absorption difference between the datagram
        // and calibration settings, which is zero when both match. TS uses only the gain and
        // transmit terms. Both include a 40 log10 cos(tilt) term.
        if(scatterMode == EchoType.Sv) {
            double zParam = sectorCalibration.equivalentBeamAngle.orElse(echoTransceiver.getEquivalentBeamAngle());
            double beamCorr = sectorCalibration.effectivePulseLength.orElse(echoTransceiver.getPulseLength());
            double offset = offsetOf(echoTransceiver, sectorCalibration) + absorption(echoTransceiver.getFrequency(), echoTransceiver.getPulseLength()) -
                    absorption(sectorCalibration.frequency.orElse(echoTransceiver.getFrequency()), sectorCalibration.pulseLength.orElse(echoTransceiver.getPulseLength()));
            coef = 10 * log10(pt * MathUtils.sqr(R_sbase) * echoTransceiver.getSoundSpeed() * beamCorr / (32 * MathUtils.sqr(PI))) + offset +
                    40 * log10(cos(toRadians(echoTransceiver.getTilt()))) + zParam;
        }
        else {
            double offset = offsetOf(echoTransceiver, sectorCalibration);
            coef = offset + 10 * log10(pt * MathUtils.sqr(R_sbase) / (16 * MathUtils.sqr(PI))) +
                       40 * log10(cos(toRadians(echoTransceiver.getTilt())));
        }

        float[] origSamples = echoTransceiver.getPowerSamples();
        float[] calculatedSamples = new float[sampleCount];
        // Shift between this datagram's first sample and the gate start. With offset 10 and gate
        // 30, gateStart is -20, so raw samples 0..19 are skipped and output starts at index 0.
        // With gateStart 5, output indices 0..4 stay negative infinity.
        int gateStart = echoTransceiver.getSampleOffset() - sampleOffset;
        int start = Math.max(0, -gateStart);
        // Stops at the end of the raw data or at the row length, whichever comes first.
        int end = Math.min(origSamples.length, sampleCount - gateStart);
        // start + gateStart equals max(gateStart, 0). It is capped at sampleCount, because
        // Arrays.fill rejects a larger bound.
        int j = Math.min(start + gateStart, sampleCount);
        Arrays.fill(calculatedSamples, 0, j, Float.NEGATIVE_INFINITY);
        for(int i = start; i < end; ++i, ++j) {
            // Each value is raw power plus range compensation minus the calibration coefficient.
            calculatedSamples[j] = (float) (origSamples[i] + compensation[j] - coef);
        }
        Arrays.fill(calculatedSamples, j, calculatedSamples.length, Float.NEGATIVE_INFINITY);
        return calculatedSamples;
    }

    private static ChannelCalibration calibrationInfo(CalibrationTable calibration, int sectorIndex, Channel sector) {
        // A channel missing from the table gets ChannelCalibration.EMPTY instead of failing.
        return calibration.lookup(sector, sectorIndex).orDefault(ChannelCalibration.EMPTY);
    }

    private static int beamIndexOf(double e, int nSectors) {
        // Sector width is 360 / nSectors degrees, and the angle is negated: with 8 sectors and
        // direction 30, floor(-30 / 45) gives -1 before wrapping into the sector range.
        int sectorIndex = (int) floor(-e / (360.0 / nSectors));
        return MathUtils.wrapIndex(sectorIndex, nSectors);
    }

    private static double offsetOf(RawDatagram echoTransceiver, ChannelCalibration cal) {
        // A calibrated gain replaces both the datagram gain and its correction.
        Optional<Float> calOffset = cal.gain;
        if(calOffset.isPresent()) {
            // This is the calibrated gain
            return calOffset.get();
        }
        return echoTransceiver.getGain() + echoTransceiver.getGainCorrection();
    }

    private static double absorption(double frequency, double formationFactor) {
        // Called twice in buildRow, once with datagram and once with calibration settings; only
        // the difference enters the coefficient.
        return 3.69 * 1000000 / frequency -
               53.9 * 1000 * 1000000 / (frequency * frequency) -
               6.49 / 1000 / formationFactor - 43.2;
    }
}
