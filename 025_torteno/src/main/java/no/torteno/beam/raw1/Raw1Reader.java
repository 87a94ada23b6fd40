/*
 * Turns one raw1 ping into a SonarRecord. readPing loads the ping's dataset, collects its raw
 * datagrams and normalises their beam mode. It then derives the angle range, beam configuration,
 * position and image grid. The datagram with the lowest channel drives calibration and metadata.
 * The two public predicates match messages reported once per file by resolveBeamMode and
 * RawBeamGridBuilder.
 */
package no.torteno.beam.raw1;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.format.placeholder.PlaceholderPing;
import no.torteno.korona.data.util.Headings;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.BeamConfig;
import no.torteno.profos.data.BeamType;
import no.torteno.profos.data.PositionSample;
import no.torteno.profos.data.SonarImage;
import no.torteno.profos.data.SonarLoader;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.concurrent.Progress;
import no.torteno.tools.report.Reporter;

public final class Raw1Reader {

    private static final AngleRange origin = new AngleRange(0, -180);

    private Raw1Reader() {
    }

    static SonarRecord readPing(Raw1Ping ping, SonarLoader loader, BeamType beamType) {
        no.torteno.korona.data.model.Ping korPing = ping.getNavigation();

        no.torteno.korona.data.model.Dataset dataset = ping.getModel().getPingSource().load(korPing, new Progress());
        List<RawDatagram> raws = dataset.stream(Raw1Datagram.class).map(Raw1Datagram::getRaw).toList();
        // A placeholder ping without data yields an empty record with a 1×0 image, unknown
        // position and zero sample distance. Any other ping without datagrams is an error.
        if (raws.isEmpty()) {
            if (korPing instanceof PlaceholderPing) {
                return new SonarRecord(AngleRange.FULL, ping, korPing.getTimestamp(), BeamConfig.empty(), null, new PositionSample(null, Double.NaN, Double.NaN), new SonarImage(new float[1][0], 0.0f), loader);
            } else {
                throw new DataException("No raw1 datagrams in ping " + korPing + " in " + ping.getPath());
            }
        }

        // Must run before beamMode is read below, because it may rewrite beamMode on every
        // datagram.
        resolveBeamMode(raws, ping.getPath());
        RawDatagram first = earliestDatagram(raws);
        // Omni mode 0 covers the full circle; every other mode uses the shared origin range.
        AngleRange range = first.beamMode == 0 ? AngleRange.FULL : origin;
        BeamConfig config = createMeta(dataset, first);
        PositionSample pos = computePosition(dataset, ping);

        RawBeamGridBuilder builder = new RawBeamGridBuilder(dataset.getSonar(), first, beamType);
        SonarImage grid = builder.buildGrid(raws);

        return new SonarRecord(range, ping, korPing.getTimestamp(), config, null, pos, grid, loader);
    }

    public static Predicate<String> changingBeamModePredicate() {
        return m -> m.startsWith("Changing possibly incorrect beam mode for ") && m.endsWith(" (NB: Reported only once per file)");
    }

    public static Predicate<String> noiseFilterPredicate() {
        return m -> m.startsWith("Noise filter is ") && m.endsWith(" (NB: Reported only once per file)");
    }

    /**
     * Tilt decides over the reported mode. First two tilts within 0.1 set every datagram to mode
     * 0, otherwise to 2. A disagreement with the first datagram's mode is reported once. For
     * example, tilts 5.0 and 5.05 force 0, while 5 and 10 force 2.
     */
    public static void resolveBeamMode(List<RawDatagram> raws, Path path) {
        if (raws.size() < 2) {
            return;
        }
        boolean omniMode = raws.get(0).beamMode == 0;
        // Equal tilts on the first two datagrams suggest omni mode
        boolean equalTilts = Math.abs(raws.get(0).tilt - raws.get(1).tilt) < 0.1;

        if (omniMode != equalTilts) {
            Reporter.reportOnce("Changing possibly incorrect beam mode for " + path + " (NB: Reported only once per file)", path);
        }
        short beamMode = (short) (equalTilts ? 0 : 2);
        raws.forEach(raw -> raw.beamMode = beamMode);
    }

    /**
     * Picks the datagram with the lowest channel number. readPing calls it only with a non-empty
     * list, so get does not throw.
     */
    private static RawDatagram earliestDatagram(List<RawDatagram> raws) {
        return raws.stream().min(Comparator.comparingInt(raw -> raw.channel)).get();
    }

    private static BeamConfig createMeta(no.torteno.korona.data.model.Dataset dataset, RawDatagram first) {
        return new BeamConfig(beamModeCode(first.beamMode), transducerDepth(dataset, first), -first.tilt, first.soundVelocity, first.frequency);
    }

    private static int beamModeCode(short mode) {
        return switch (mode) {
            case 0 -> 0;
            case 2 -> 2;
            default -> -1;
        };
    }

    /**
     * Negated mounting depth of the first sonar beam. Outside omni mode the first datagram's
     * direction is also subtracted, so mounting depth 2 and direction 0.5 give -2.5.
     */
    private static float transducerDepth(no.torteno.korona.data.model.Dataset dataset, RawDatagram first) {
        float depth = -((no.torteno.korona.data.model.acoustic.sonar.SonarBeam) dataset.getSonar().getBeams().getFirst()).getMounting().getDepth();
        if (first.beamMode == 0) {
            return depth;
        } else {
            return depth - first.direction;
        }
    }

    /**
     * Depth stays NaN; a missing heading is reported once per file and replaced by 0.
     */
    private static PositionSample computePosition(no.torteno.korona.data.model.Dataset dataset, Raw1Ping ping) {
        double depth = Double.NaN;
        double heading = Headings.find(dataset, ping.getModel().getPingSource()).orElseGet(() -> {
            Path path = ping.getPath();
            Reporter.reportOnce("Missing heading for " + path + " (NB: Reported only once per file)", path);
            return 0.0;
        });
        return new PositionSample(dataset.getNavigation().getPosition(), depth, heading);
    }
}
