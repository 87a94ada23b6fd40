/*
 * Builds one displayable Sample for one beam of one ping, converting the ping's raw complex echo
 * data into a calibrated dB grid. createSample first loads the ping and the PCO0 configuration
 * looked up by the ping's instant. It then takes the first transceiver config, the tx ping config
 * whose name starts with the beam's label, and the fan whose name starts with that tx config's
 * full ping name. computeSvGrid turns the fan's RAW2 messages into values, and createSample adds
 * angles, beam info and navigation from the PIN0 datagram. A missing datagram or config stops the
 * build with a DataException naming the ping instant and raw file.
 */
package no.torteno.sampling;

import java.nio.file.Path;
import java.util.List;

import no.torteno.sonar.view.sampling.AngularRange;
import no.torteno.sonar.view.sampling.BeamInfo;
import no.torteno.sonar.view.sampling.NavigationInfo;
import no.torteno.sonar.view.sampling.Sample;
import no.torteno.sonar.view.sampling.SampleSource;
import no.torteno.sonar.view.sampling.SampleValues;
import no.torteno.sonar.view.sampling.SamplesType;
import no.torteno.sonar.view.sampling.calibration.ProfosLogic;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.datagrams.Pin0Datagram;
import no.torteno.korona.data.datagrams.Raw2Datagram;
import no.torteno.korona.data.formats.ek60.calibration.CalibrationEntry;
import no.torteno.korona.data.formats.ek60.calibration.ChannelCalibration;
import no.torteno.korona.data.formats.missing.MissingPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.util.KoronaUtils;
import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LogOnce;
import no.torteno.tools.math.MathUtils;

import org.jspecify.annotations.Nullable;

public final class SampleFactory
{
    /**
     * Labels returned by beamLabel; createSample and SegmentSampleSource use them as name prefixes
     * when searching tx ping configs.
     */
    public static final String PENCIL_NAME = "Pencil";
    public static final String INSPECTION_NAME = "Inspection";
    public static final String HORIZONTAL_NAME = "Horizontal";
    public static final String VERTICAL_NAME = "Vertical";

    private SampleFactory()
    {
    }

    static Sample createSample(BeamSampleId id, SampleSource source, SamplesType samplesType)
    {
        PingIndex pingIndex = id.getPingIndex();
        // A missing ping yields a placeholder with an empty angular range, NaN speed and heading,
        // a 1×0 value grid and bin size 0, so nothing is loaded or looked up for it.
        if (pingIndex instanceof MissingPingIndex)
        {
            return new Sample(AngularRange.EMPTY, id, pingIndex.getInstant(),
                                      BeamInfo.empty(), null, new NavigationInfo(null, Double.NaN, Double.NaN),
                                      new SampleValues(new float[1][0], 0.0f), source);
        }
        final SegmentData segmentData = id.getSource().getSegmentData();
        final AsyncHandle handle = new AsyncHandle();
        Ping ping = segmentData.loadPing(pingIndex, handle);

        // The range map returns the PCO0 registered for the span that contains the ping's instant;
        // SegmentSampleSource registers each one from its own instant onward.
        final Pco0Datagram optPco0
                = id.getSource().getDatagrams().get(pingIndex.getInstant());
        if (optPco0 == null)
        {
            throw new DataException(
                    "No PCO0 datagram for ping " + ping.getInstant() + " in " + id.getRawFile());
        }
        var pco0 = optPco0;
        warnNoiseFilter(pco0, segmentData.getRawFileConfiguration());
        Path raw = id.getRawFile();
        Pin0Datagram optPin0 = ping.getPingItem(Pin0Datagram.class);
        if (optPin0 == null)
        {
            throw new DataException(
                    "No PIN0 datagram for ping " + ping.getInstant() + " in " + raw);
        }
        var pin0 = optPin0;
        // The label is only a prefix: for example "Horizontal" matches the first tx ping config
        // whose pingName starts with it.
        final String pingNamePrefix = beamLabel(id.getBeamType());

        Pco0Datagram.TransceiverConfig tc = findTransceiverConfig(pco0, ping, raw);

        var optTxPingConfig = findTxPingConfig(tc, pingNamePrefix);
        if (optTxPingConfig == null)
        {
            throw new DataException("No tx ping config for prefix " + pingNamePrefix
                + " for ping " + ping.getInstant() + " in " + raw);
        }
        var txPingConfig = optTxPingConfig;

        // The fan is matched with the tx config's full ping name as its prefix, which ties the
        // receive fan to the chosen transmit ping.
        var optFanConfig = findFanConfig(tc, txPingConfig.pingName);
        if (optFanConfig == null)
        {
            throw new DataException("No fan for " + txPingConfig.pingName
                    + " for ping " + ping.getInstant() + " in " + raw);
        }
        var fanConfig = optFanConfig;

        SampleValues valuesWithAbs = computeSvGrid(ping, pin0, tc, txPingConfig,
                                                              fanConfig, id.getBeamType(), samplesType);
        AngularRange angularRange;
        float firstAngleRad;

        switch (id.getBeamType())
        {
            case OMNI ->
            {
                // With a full 360° beam, the first angle is the circular midpoint of the negated
                // bearings of the first and last rx beams. Otherwise it is the negated tx bearing
                // minus half the width: a bearing of 30 and a width of 120 give -90, normalized to
                // 270.
                if (txPingConfig.beamWidthY == 360f)
                {
                    var first = fanConfig.rxBeams.getFirst();
                    var last = fanConfig.rxBeams.getLast();
                    float f = (float) MathUtils.interpolateDegrees(MathUtils.normalizeAngle0To360(
                            -SteeringAngles.bearingDegrees(first.steeringVectorHcs)),
                            MathUtils.normalizeAngle0To360(
                                    -SteeringAngles.bearingDegrees(last.steeringVectorHcs)), 0.5);
                    firstAngleRad
                            = f;
                }
                else
                {
                    firstAngleRad = (float) MathUtils
                            .normalizeAngle0To360((-SteeringAngles.bearingDegrees(txPingConfig.steeringVectorHcs)
                                    - (txPingConfig.beamWidthY / 2)));
                }
                angularRange = new AngularRange(0, txPingConfig.beamWidthY);
            }
            case VERTICAL ->
            {
                firstAngleRad = (float) MathUtils
                        .normalizeAngle0To360(-SteeringAngles.bearingDegrees(txPingConfig.steeringVectorHcs));
                // The vertical range is built with a negated width, so it runs from 0 towards
                // negative angles.
                angularRange = new AngularRange(0, -txPingConfig.beamWidthX);
            }
            default -> throw new ShouldNotHappenException(id.getBeamType());
        }

        // The first argument is 0 for OMNI and 2 for any other beam type; elevation comes from the
        // tx steering vector and sound velocity from PIN0.
        BeamInfo beamInfo = new BeamInfo(
                (id.getBeamType() == BeamType.OMNI) ? 0 : 2,
                firstAngleRad,
                (float) SteeringAngles.elevationDegrees(txPingConfig.steeringVectorHcs),
                (float) pin0.soundVelocity,
                txPingConfig.frequency
        );
        NavigationInfo navInfo = new NavigationInfo(ping.getPingIndex()
                .getGeographicalPosition(),
                pin0.speed, pin0.heading);
        return new Sample(angularRange, id, ping.getInstant(), beamInfo, null, navInfo,
                                  valuesWithAbs, source);
    }

    /**
     * Every nonzero noise filter on any fan of any transceiver config is passed to LogOnce, keyed
     * by the data file, so each file reports it once.
     */
    public static void warnNoiseFilter(Pco0Datagram pco0, RawFileConfiguration rfc)
    {
        pco0.pingConfiguration.transceiverConfigs.stream()
                .flatMap(t -> t.rxConfig.fans.stream())
                .mapToInt(fc -> fc.noiseFilter)
                .filter(nf -> nf != 0)
                .forEach(sf ->
                {
                    Path df = rfc.getDataFile();
                    LogOnce.warning("Noise filter is " + sf + " for " + df + " (NB: Reported only once per file)", df);
                });
    }

    static String beamLabel(BeamType pingSource)
    {
        return switch (pingSource)
        {
            case OMNI -> HORIZONTAL_NAME;
            case VERTICAL -> VERTICAL_NAME;
            case PENCIL -> PENCIL_NAME;
        };
    }

    /**
     * Only the first transceiver config is used: an empty list throws, and more than one is logged
     * as a warning before the first is returned.
     */
    public static Pco0Datagram.TransceiverConfig findTransceiverConfig(Pco0Datagram pco0, Ping ping, Path raw)
    {
        List<Pco0Datagram.TransceiverConfig> cfgs = pco0.pingConfiguration.transceiverConfigs;
        if (cfgs.isEmpty())
            throw new DataException("No transceiver config in PCO0 datagram for ping " + ping.getInstant() + " in " + raw);
        if (cfgs.size() > 1)
            Log.global.warning("More than 1 (" + cfgs.size() + ") transceiver configs in PCO0 datagram for ping " + ping.getInstant() + " in " + raw);
        var tc = cfgs.getFirst();
        return tc;
    }

    /**
     * Returns the first tx ping config whose name starts with the prefix, or null when none does;
     * createSample throws on null and hasVerticalBeam reads it as absent.
     */
    public static @Nullable Pco0Datagram.TxPingConfig findTxPingConfig(Pco0Datagram.TransceiverConfig tc, String pingNamePrefix)
    {
        return tc.txConfig.txPingConfigs.stream()
                .filter(ptc -> ptc.pingName.startsWith(pingNamePrefix))
                .findFirst()
                .orElse(null);
    }

    public static @Nullable Pco0Datagram.FanConfig findFanConfig(Pco0Datagram.TransceiverConfig tc, String pingNamePrefix)
    {
        return tc.rxConfig.fans.stream()
                .filter(ptc -> ptc.fanName.startsWith(pingNamePrefix))
                .findFirst()
                .orElse(null);
    }

    /**
     * Beams may be split into multiple fans, so we need to count total beams.
     */
    public static int countBeamsBefore(Pco0Datagram.TransceiverConfig tc, Pco0Datagram.FanConfig fanConfig)
    {
        // Beam indices in RAW2 messages count across all fans, so this fan's first index is the
        // sum of the beam counts of the fans before it. Fans of 4, 6 and 5 beams give 10 for the
        // third fan. A fan that is not in the list makes indexOf return -1, and subList then
        // throws.
        int indexOfFanConfig = tc.rxConfig.fans.indexOf(fanConfig);

        final int beamStart = tc.rxConfig.fans.subList(0, indexOfFanConfig).stream()
                .mapToInt(fc -> fc.rxBeams.size())
                .sum();
        return beamStart;
    }

    /**
     * Returns a grid of one row per fan beam and one column per sample, holding 10·log10(re²+im²)
     * plus TVG minus a per-beam constant. SamplesType.Sv selects the volume form; any other type
     * selects the alternate form.
     */
    public static SampleValues computeSvGrid(Ping ping,
             Pin0Datagram pin0, Pco0Datagram.TransceiverConfig tc,
             Pco0Datagram.TxPingConfig txPingConfig, Pco0Datagram.FanConfig fanConfig,
             BeamType sourcePing, final SamplesType samplesType)
    {
        RawFileConfiguration rfc = ping.getRawFileConfiguration();
        final String calKey = switch (sourcePing)
        {
            case OMNI -> "omni";
            case VERTICAL -> "vertical";
            case PENCIL -> "pencil";
        };
        CalibrationEntry calEntry = rfc.getCalibrationFile().getContent()
                .getType(calKey)
                .getEntry(rfc);
        // The fan owns global beam indices fromId up to, but not including, toId.
        int fromId = countBeamsBefore(tc, fanConfig);
        final int toId = fromId + fanConfig.rxBeams.size();
        // Keeps only SMSM messages whose beam span lies wholly within this fan and whose data
        // holds two floats (re, im) per beam-sample. The sums are taken in long so that large
        // counts cannot overflow past the bounds.
        List<Raw2Datagram> raws = ping.getPingItems(Raw2Datagram.class)
                .filter(r ->
                        {
                            var d = r.message;
                            return d.id.equals("SMSM")
                                    && d.beamIndexStart >= fromId
                                    && (d.beamIndexStart < toId)
                                    && d.beamCount >= 0
                                    && (long) d.beamIndexStart + d.beamCount <= toId
                                    && d.sampleIndexStart >= 0
                                    && d.sampleCount >= 0
                                    && (long) d.sampleIndexStart + d.sampleCount <= Integer.MAX_VALUE
                                    && d.data != null
                                    && d.data.length >= 2L * d.beamCount * d.sampleCount;
                        }
                ).toList();
        int beamCount = toId - fromId;
        // The grid width is the largest sample end among the kept messages, or 0 when none are
        // kept.
        final int maxSample = raws.stream()
                .mapToInt(r -> r.message.sampleIndexStart + r.message.sampleCount)
                .max()
                .orElse(0);
        float[][] values = new float[beamCount][maxSample];
        // Cells that no message writes, and cells cut off by the nose shift, stay at negative
        // infinity.
        Utils.fill(values, Float.NEGATIVE_INFINITY);

        final double pingTxPower = txPingConfig.performanceInfo.txPower;
        final double soundVelocity = pin0.soundVelocity;
        // Wavelength in metres: 1500 m/s at 25000 Hz gives 0.06.
        final double lambda = pin0.soundVelocity / txPingConfig.frequency;

        double[] beamAbsParams = new double[beamCount];
        // Each beam gets one constant, using 1-based channel numbers in the calibration lookup.
        // Calibration values replace datagram defaults where present. Gain is corrected by the
        // calcDb difference between the actual frequency and pulse duration and the calibrated
        // ones.
        for (int j = 0; j < beamCount; j++)
        {
            var rxBeam = fanConfig.rxBeams.get(j);
            var cal = calEntry.getChannelCalibration(j + 1,
                    rxBeam.beamName,
                    KoronaUtils.hzToKHz(txPingConfig.frequency),
                    null
            ).orElse(ChannelCalibration.EMPTY);
            final double steeringAngleY = SteeringAngles.elevationDegrees(rxBeam.steeringVectorHcs);
            final double profosFreq = cal.profosFrequency.orElse(txPingConfig.frequency);
            final double profosTau = cal.profosTau.orElse(txPingConfig.pulseDuration);
            final double gain = cal.gain.orElse(rxBeam.performanceInfo.gain)
                    + ProfosLogic.calcDb(txPingConfig.frequency,
                    txPingConfig.pulseDuration)
                    - ProfosLogic.calcDb(profosFreq, profosTau);
            final double beamDb;

            // The Sv form adds sound velocity, effective pulse duration and the equivalent beam
            // angle, and divides by 32π² instead of 16π². Both forms subtract 40·log10(cos
            // elevation) for the beam's steering.
            if (samplesType == SamplesType.Sv)
            {
                final double equivalentBeamAngle = cal.equivalentBeamAngle
                        .orElse(rxBeam.performanceInfo.equivalentBeamAngle);
                final double profosTauEff = cal.profosTauEff.orElse(txPingConfig.pulseDuration);
                beamDb = 10 * Math.log10(pingTxPower * MathUtils.sq(lambda) * soundVelocity * profosTauEff / (32 * MathUtils.sq(Math.PI)))
                        + gain
                        + 40 * Math.log10(Math.cos(Math.toRadians(steeringAngleY)))
                        + equivalentBeamAngle;
            }
            else
            {
                beamDb = 10 * Math.log10(pingTxPower * MathUtils.sq(lambda) / (16 * MathUtils.sq(Math.PI)))
                        + gain
                        + 40 * Math.log10(Math.cos(Math.toRadians(steeringAngleY)));
            }
            beamAbsParams[j] = beamDb;
        }

        // Compute distances for tvg
        double binSizeMeters = fanConfig.sampleInterval * soundVelocity * 0.5;
        // The absorption coefficient of the first rx beam is applied to every beam of the fan.
        float firstRxAbs = fanConfig.rxBeams.getFirst()
                .performanceInfo.absorptionCoefficient;

        // One TVG value per sample column, using spreading factor 20 for Sv and 40 otherwise.
        float[] svTvg = ProfosLogic.calculateTvg(
                maxSample,
                binSizeMeters,
                samplesType == SamplesType.Sv ? 20 : 40,
                firstRxAbs);
        // Calibrated range offset, converted to a number of samples
        float noseIntercept = (float) calEntry.getDefaultChannelCalibration().profosRo.orElse(3.0f);
        // A range offset of 3.0 m with 0.075 m bins gives 40, so each value moves 40 columns
        // earlier and the first 40 samples fall away.
        int noseKill = (int) Math.round(noseIntercept / binSizeMeters);

        for (Raw2Datagram r : raws)
        {
            final float[] complexValues = r.message.data;
            int sampleIdx = r.message.sampleIndexStart;
            final int endIdx = sampleIdx + r.message.sampleCount;
            int beamIdx = r.message.beamIndexStart - fromId;
            final int endBeamIdx = beamIdx + r.message.beamCount;

            // The data runs beam by beam and, within each beam, as re/im pairs per sample, so one
            // running index walks the whole message.
            int cplxIdx = 0;
            for (int i = beamIdx; i < endBeamIdx; i++)
            {
                // OMNI beams are stored in reverse row order, so beam 0 lands in the last row; the
                // calibration constant still uses the unreversed index.
                final int jVert = beamCount - i - 1;
                final int j = sourcePing == BeamType.OMNI ? jVert : i;
                float[] beamValues = values[j];
                double beamDb = beamAbsParams[i];
                for (int sampleNo = sampleIdx; sampleNo < endIdx; sampleNo++)
                {
                    final double re = complexValues[cplxIdx++];
                    final double im = complexValues[cplxIdx++];
                    final double vm = re * re + im * im;
                    final double db;
                    // Samples shifted outside the grid are skipped only after both floats have
                    // been read, so later samples stay aligned. A zero power gives log10(0), which
                    // is negative infinity.
                    int beamIdx2 = sampleNo - noseKill;
                    if (beamIdx2 < 0 || beamIdx2 >= beamValues.length) continue;
                    db = beamDb;
                    beamValues[beamIdx2] = (float) (10.0 * Math.log10(vm) + (double) svTvg[beamIdx2] - db);
                }
            }
        }

        return new SampleValues(values, (float) binSizeMeters);
    }
}
