/*
 * Builds a display Ping for one beam direction of a ping that carries transceiver datagrams. It
 * looks up the ping's PCO0 configuration in the layer records by time, along with its PIN0
 * datagram. It then chains from transceiver to transmit config by name prefix and on to the
 * receive fan, and converts that fan's complex samples into a dB matrix. Yaw and angle range come
 * from the transmit direction and openings. Each missing link throws InvalidDataException naming
 * the ping and file.
 */
package no.torteno.echo.raw1;

import static java.lang.Math.log10;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.MissingSample;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.korona.data.InvalidDataException;
import no.torteno.korona.data.datagram.EchoDatagram;
import no.torteno.korona.data.datagram.EchoHeader;
import no.torteno.korona.data.datagram.FanConfig;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.datagram.TransceiverConfig;
import no.torteno.korona.data.datagram.TxPingConfig;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.EmptyPingInfo;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.tools.MathUtils;
import no.torteno.tools.InternalException;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.OncePerFileLog;

import org.jetbrains.annotations.Nullable;

public class TransceiverPingFactory {

    /**
     * Name prefixes of transmit ping configs. modeLabel picks one per beam direction and never
     * picks INSPECTION.
     */
    public static final String PENCIL = "Pencil";
    public static final String INSPECTION = "Inspection";
    public static final String HORIZONTAL = "Horizontal";
    public static final String VERTICAL = "Vertical";

    private TransceiverPingFactory() {
    }

    static Ping createPing(ModePingSource source, PingLoader parent, EchoType echoType) {
        DataMetadata config = source.getMetadata();
        // Placeholder metadata returns an empty ping before any loading, so no datagram checks run
        // for it.
        if(config instanceof EmptyPingInfo) {
            return new Ping(AngleRange.fullCircle, source, config.getDateTime(), new MissingSample(), null, new ShipPosition(null, Double.NaN, Double.NaN), new SonarImage(new float[1][0], 0), parent);
        }

        DataOptions dataset = source.getPingSource().getDataset();
        no.torteno.korona.data.ping.Ping ping = dataset.loadPing(config, new CancelToken());

        // The records map is keyed by ping time; a ping whose time has no entry is rejected.
        final Pco0Datagram pco0 = Optional.ofNullable(source.getPingSource().getRecords()
                .get(config.getTime()))
                .orElseThrow( () -> new InvalidDataException("No PCO0 datagram for ping " + ping.getPingNumber() +
                                                    " in " + source.getPath())
                );
        logNoiseFilters(pco0, dataset.getFile().getPath());

        Path path = source.getPath();
        Pin0Datagram pin0 = ping.get(Pin0Datagram.class);
        if(pin0 == null) {
            throw new InvalidDataException("No PIN0 datagram for ping " + ping.getPingNumber() + " in " + path);
        }
        final String prefix = modeLabel(source.getMode());
        TransceiverConfig transceiverConfig = firstTransceiver(pco0, ping, path);
        // The transmit config is chosen by prefix and the fan by the transmit config's name, so
        // both names must line up for the chain to hold.
        TxPingConfig txPingCfg = findTxConfig(transceiverConfig, prefix);
        if(txPingCfg == null) {
            throw new InvalidDataException("No tx ping config for prefix " + prefix + " for ping " + ping.getPingNumber() + " in " + path);
        }
        FanConfig fan = findFan(transceiverConfig, txPingCfg.name);
        if(fan == null) {
            throw new InvalidDataException("No fan for " + txPingCfg.name + " for ping " + ping.getPingNumber() + " in " + path);
        }

        SonarImage sonarImage = buildFanMatrix(ping, pin0, transceiverConfig, fan.name, source.getMode(), echoType, path);

        float yaw;
        AngleRange angleRange;

        // Only OMNI and VERTICAL are handled here; PENCIL reaches the default and throws
        // IllegalArgumentException after the matrix is already built.
        switch(source.getMode()) {
            case OMNI:
                // Yaw points at the start of the horizontal sector: bearing 90 with opening 60
                // gives -90 - 30 = -120 before normalizing.
                yaw = (float) MathUtils.normalizeAngle(-AngleUtil.bearingOf(txPingCfg.direction) - txPingCfg.horizontalOpening / 2.0f);
                angleRange = new AngleRange(0, txPingCfg.horizontalOpening);
                break;
            case VERTICAL:
                yaw = (float) MathUtils.normalizeAngle(-AngleUtil.bearingOf(txPingCfg.direction));
                angleRange = new AngleRange(0, -txPingCfg.verticalOpening);
                break;
            default:
                throw new IllegalArgumentException(source.getMode().name());
        }

        TransceiverSectorInfo sectorInfo = new TransceiverSectorInfo(source.getMode(), pin0, txPingCfg, yaw);
        // Unlike the RAW1 path, speed and course come straight from PIN0.
        ShipPosition shipPosition = new ShipPosition(ping.getPosition(), pin0.speed, pin0.course);

        return new Ping(angleRange, source, ping.getTimeMillis(), sectorInfo, null, shipPosition, sonarImage, parent);
    }

    /**
     * Logs each non-zero noise filter of every fan in every transceiver; repeats are left to
     * OncePerFileLog.
     */
    public static void logNoiseFilters(Pco0Datagram pco0, Path path) {
        pco0.configuration.transceivers.stream()
                .flatMap((x) -> x.receive.fans.stream())
                .mapToInt((s) -> s.noiseFilter)
                .filter((noiseFilter) -> noiseFilter != 0)
                .forEach((noiseFilter) -> {
                    OncePerFileLog.report("Noise filter is " + noiseFilter + " for " + path + " (NB: Reported only once per file)", path);
                });
    }

    private static String modeLabel(BeamDirection mode) {
        switch(mode) {
            case OMNI:
                return HORIZONTAL;
            case VERTICAL:
                return VERTICAL;
            case PENCIL:
                return PENCIL;
            default:
                throw new InternalException(mode);
        }
    }

    /**
     * An empty list throws; more than one only logs a warning, and the first is used.
     */
    public static TransceiverConfig firstTransceiver(Pco0Datagram pco0, no.torteno.korona.data.ping.Ping ping, Path path) {
        final List<TransceiverConfig> transceivers = pco0.configuration.transceivers;
        if(transceivers.isEmpty()) {
            throw new InvalidDataException("No transceiver config in PCO0 datagram for ping " + ping.getPingNumber() + " in " + path);
        }
        else if(transceivers.size() > 1) {
            Log.LOGGER.warning("More than 1 (" + transceivers.size() + ") transceiver configs in PCO0 datagram for ping " + ping.getPingNumber() + " in " + path);
        }
        return transceivers.get(0);
    }

    @Nullable
    private static TxPingConfig findTxConfig(TransceiverConfig y, String prefix) {
        // Takes the first config in list order whose name starts with the prefix, or null if none
        // does.
        return y.transmit.pings.stream()
                .filter((txConfig) -> txConfig.name.startsWith(prefix))
                .findFirst().orElse(null);
    }

    @Nullable
    private static FanConfig findFan(TransceiverConfig y, String txName) {
        // Fan names are matched by prefix against the transmit config name, so the first fan in
        // list order whose name begins with it wins.
        return y.receive.fans.stream()
                .filter((fan) -> fan.name.startsWith(txName))
                .findFirst().orElse(null);
    }

    public static SonarImage buildFanMatrix(no.torteno.korona.data.ping.Ping ping, Pin0Datagram pin0, TransceiverConfig transceiverConfig, String fanName, BeamDirection mode, EchoType echoType, Path path) {
        // Beams of all fans share one numbering, so a fan's first beam is the sum of the beam
        // counts of the fans before it. With fans of 32 and 64 beams, the second fan covers beams
        // 32 to 95.
        int startIndex = 0;
        FanConfig currentFan = null;
        loop:
        for (FanConfig fan : transceiverConfig.receive.fans) {
            if (fan.name.equals(fanName)) {
                currentFan = fan;
                break loop;
            }
            startIndex += fan.beams.size();
        }
        if (currentFan == null) {
            throw new InvalidDataException("No fan named " + fanName + " for ping " + ping.getPingNumber() + " in " + path);
        }

        // The range step is sampleInterval times sound speed, halved because sound travels out and
        // back. The first beam's absorption coefficient serves for the whole fan.
        return buildSampleMatrix(ping, startIndex, startIndex + currentFan.beams.size(), mode, echoType, (float) (currentFan.sampleInterval * pin0.soundSpeed * 0.5), currentFan.beams.get(0).calibration.absorptionCoefficient);
    }

    private static SonarImage buildSampleMatrix(no.torteno.korona.data.ping.Ping ping, int firstBeam, int lastBeam, BeamDirection mode, EchoType echoType, float range, float offset) {
        List<EchoDatagram> echo1 = ping.getItems(EchoDatagram.class).stream().filter((s1) -> {
            EchoHeader echo0 = s1.header;
            // Keeps only SMSM echo datagrams whose first beam is inside this fan and whose header
            // passes fitsFan, so the writes below stay within the matrix.
            return echo0.type.equals("SMSM") && echo0.firstBeam >= firstBeam && echo0.firstBeam < lastBeam && fitsFan(echo0, lastBeam);
        }).collect(Collectors.toList());
        final int depth = lastBeam - firstBeam;

        // Rows are as long as the furthest sample end among the kept datagrams; with none kept,
        // they are empty.
        int maxSamples = echo1.stream().mapToInt((value) -> value.header.firstSample + value.header.sampleCount).max().orElse(0);
        float[][] sama = new float[depth][maxSamples];
        MathUtils.fill(sama, Float.NEGATIVE_INFINITY);

        // minRange goes to the compensation profile, and r is a fixed offset subtracted from every
        // value.
        double minRange = 20;
        double r = 30;
        float[] compensation = ProfileUtils.logProfile(maxSamples, range, minRange, offset);

        for (EchoDatagram sample : echo1) {
            EchoHeader echo0 = sample.header;
            float[] samples = echo0.samples;

            int firstSample = echo0.firstSample;
            int lastSample = firstSample + echo0.sampleCount;

            int beamStart = echo0.firstBeam - firstBeam;
            int beamEnd = beamStart + echo0.beamCount;
            int i = 0;
            for (int b = beamStart; b < beamEnd; ++b) {
                // Invert the order, RAW1 uses flipped sectors for OMNI.
                // i.e. the first pie slice in OMNI is the last pano slice.
                float[] beamRow = mode == BeamDirection.OMNI ? sama[depth - b - 1] : sama[b];
                for (int s = firstSample; s < lastSample; ++s) {
                    // Samples are interleaved real and imaginary pairs; 5 log10 of the squared
                    // magnitude equals 10 log10 of the magnitude.
                    double real = samples[i++];
                    double imag = samples[i++];
                    beamRow[s] = (float) (5 * log10(real * real + imag * imag) + compensation[s] - r);
                }
            }
        }
        return new SonarImage(sama, range);
    }

    private static boolean fitsFan(EchoHeader header, int lastBeam) {
        // Rejects negative counts and missing sample arrays before any index arithmetic.
        if (header.beamCount < 0 || header.firstSample < 0 || header.sampleCount < 0 || header.samples == null) {
            return false;
        }
        // Sums are taken in long so that large header values cannot wrap around and slip past the
        // bounds checks.
        if ((long) header.firstBeam + header.beamCount > lastBeam
                || (long) header.firstSample + header.sampleCount > Integer.MAX_VALUE) {
            return false;
        }
        // Two floats are needed per beam and sample: 4 beams of 100 samples need at least 800
        // values.
        return 2L * header.beamCount * header.sampleCount <= header.samples.length;
    }

}
