/*
 * Turns one loaded RAW1 ping into a display Ping. It gathers the ping's raw datagrams, forces one
 * beam mode on all of them, and takes the lowest channel as the reference for sector, angle range
 * and calibration. The sample matrix is then built from all the datagrams. Heading comes from the
 * dataset, and speed is left unknown.
 */
package no.torteno.echo.raw1;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.MissingSample;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.ShipPosition;
import no.torteno.profos.model.SonarImage;
import no.torteno.korona.data.InvalidDataException;
import no.torteno.korona.data.datagram.RawDatagram;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.EmptyPingInfo;
import no.torteno.korona.data.util.HeadingUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.OncePerFileLog;

public class Raw1PingFactory {

    /**
     * Angle range used for every reference mode other than 0, once checkBeamMode has run.
     */
    private static final AngleRange UNKNOWN_POSITION = new AngleRange(0, -180);

    private Raw1PingFactory() {
    }

    static Ping createPing(PingSource source, PingLoader parent, EchoType echoType) {
        DataMetadata config = source.getMetadata();
        no.torteno.korona.data.ping.Ping ping = source.getPingSource().getDataset().loadPing(config, new CancelToken());
        List<RawDatagram> datagrams = ping.getItems(Raw1Ping.class).stream().map(Raw1Ping::getDatagram).collect(Collectors.toList());
        // An EmptyPingInfo placeholder yields a ping with no samples and an unknown position; any
        // other metadata without datagrams is treated as corrupt.
        if(datagrams.isEmpty()) {
            if (config instanceof EmptyPingInfo) {
                return new Ping(AngleRange.fullCircle, source, config.getDateTime(), new MissingSample(), null, new ShipPosition(null, Double.NaN, Double.NaN), new SonarImage(new float[1][0], 0), parent);
            }
            throw new InvalidDataException("No raw1 datagrams in ping " + config + " in " + source.getPath());
        }

        // Must run before the switch below, because it rewrites the mode that the switch,
        // SectorInfo and SampleMatrixBuilder all read.
        checkBeamMode(datagrams, source.getPath());
        RawDatagram pingData = selectReference(datagrams);

        // Raw1Ping only indicates if it is a omni or directed vertical beam
        AngleRange angleRange;
        switch(pingData.getMode()) {
            case 0:
                angleRange = AngleRange.fullCircle;
                break;
            default:
                angleRange = UNKNOWN_POSITION;
        }

        SectorInfo sectorInfo = new SectorInfo(ping, pingData);
        ShipPosition shipPosition = buildPosition(ping, source);
        SonarImage sonarImage = new SampleMatrixBuilder(ping.get(DataFile.class), pingData, echoType).buildMatrix(datagrams);

        return new Ping(angleRange, source, config.getDateTime(), sectorInfo, null, shipPosition, sonarImage, parent);
    }

    /**
     * Matches the exact text logged by checkBeamMode, so the message and this test must change
     * together.
     */
    public static Predicate<String> beamModePredicate() {
        return (s) -> s.startsWith("Changing possibly incorrect beam mode for ") && s.endsWith(" (NB: Reported only once per file)");
    }

    /**
     * Matches the noise filter messages logged by SampleMatrixBuilder and TransceiverPingFactory.
     */
    public static Predicate<String> noiseFilterPredicate() {
        return (s) -> s.startsWith("Noise filter is ") && s.endsWith(" (NB: Reported only once per file)");
    }

    /**
     * Tilt decides the mode. If the first two datagrams differ in tilt by less than 0.1, for
     * example 5.00 and 5.05, the ping is taken as omni; otherwise it is a directed vertical beam.
     * With fewer than two datagrams there is nothing to compare, so their modes stay as read. The
     * datagrams are the ones held by the Raw1Ping items, so the rewrite stays in the loaded ping.
     */
    public static void checkBeamMode(List<RawDatagram> datagrams, Path path) {
        if(datagrams.size() < 2) {
            return;
        }

        // Mode 0 is omni
        boolean statedAsOmni = datagrams.get(0).getMode() == 0;
        boolean isOmni = Math.abs(datagrams.get(0).getTilt() - datagrams.get(1).getTilt()) < 0.1;
        if(statedAsOmni != isOmni) {
            OncePerFileLog.report("Changing possibly incorrect beam mode for " + path + " (NB: Reported only once per file)", path);
        }

        int beamMode = isOmni ? 0 : 2; // omni : directed vertical beam
        datagrams.forEach((dg) -> dg.setMode((short) beamMode));
    }

    /**
     * Selects the first beam as reference. This is being used to build the main sector of the RAW1 file.
     * @param datagrams List of datagrams to select from
     * @return The selected datagram
     */
    private static RawDatagram selectReference(List<RawDatagram> datagrams) {
        // orElseThrow cannot fire here, since createPing has already returned or thrown on an
        // empty list.
        return datagrams.stream().min(Comparator.comparingInt(RawDatagram::getChannelNumber)).orElseThrow();
    }

    private static ShipPosition buildPosition(no.torteno.korona.data.ping.Ping ping, PingSource source) {
        double speedOverGround = Double.NaN;
        // Falls back to a course of 0.0 when no heading is found, logging once per file; speed
        // over ground is always NaN.
        double courseOverGround = HeadingUtils.findHeading(ping, source.getPingSource().getDataset()).orElseGet(() -> {
            Path path = source.getPath();
            OncePerFileLog.report("Missing heading for " + path + " (NB: Reported only once per file)", path);
            return 0.0;
        });
        return new ShipPosition(ping.getPosition(), speedOverGround, courseOverGround);
    }
}
