/*
 * Writes selected beams of PROMUS data to text files, one file per beam, in the exporter's output
 * directory. process counts frames in pingIndex and exports only every pingInterval-th frame.
 * exportPings splits each ping's channel into a ping number and a beam number, and drops those not
 * on the across-ship and along-ship intervals. writeBeamFile then writes three header lines and
 * one line per sample.
 */
package no.torteno.promus.export;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.acoustic.ping.PingData;
import no.torteno.promus.korona.data.beam.PromusData;
import no.torteno.tools.Encodings;
import no.torteno.tools.io.Writers;

final class BeamExportTask extends FrameTask {

    private final BeamExporter exporter;
    private final PromusData data;
    private final Path outputPath;
    private final int samplesPerPing;
    /**
     * Counts processed frames from 0, so the first frame is always exported. It is never reset.
     */
    private long pingIndex;

    BeamExportTask(BeamExporter exporter, ComputationContext context, DataSource input) {
        super(exporter, context, input);
        this.exporter = exporter;
        data = requireData(PromusData.class, "Not PROMUS data");
        Path path = exporter.outputDir.getPath();
        if (path == null) {
            throw new ComputationException(exporter, "No output directory");
        }
        outputPath = path;
        // Used as the divisor that splits a one-based channel number into a ping number and a beam
        // number.
        samplesPerPing = data.getBeamsPerFan();
    }

    private void writeBeamFile(PingData ping, int pingNumber, int beamNumber) {
        // The name combines ping time, ping number and beam number, so the same beam from two
        // frames with equal time maps to one file.
        String fileName = "T" + ping.getTime() + "F" + pingNumber + "S" + beamNumber + ".beam";
        try (PrintWriter pw = Writers.newPrintWriter(outputPath.resolve(fileName), Encodings.getDefault())) {
            // Header lines in order: frame counter, fan angle and beam angle for this channel.
            pw.println(pingIndex);
            pw.println(data.getFanAngle(ping.getChannel()));
            double beamAngle = data.getBeamAngle(ping.getChannel());
            pw.println(beamAngle);
            double s = Math.sin(beamAngle);
            int i = 0;
            for (float value : ping.getSv()) {
                // Each sample line holds the value, then -r times sin(beamAngle), then index times
                // sample interval, then the range r = index times sample distance.
                float r = i * ping.getSampleDistance();
                pw.println(value
                        + " " + (float) (-r * s)
                        + " " + i * ping.getSampleInterval()
                        + " " + r
                );
                i += 1;
            }
        }
    }

    private void exportPings(Frame frame) {
        List<PingData> selectedPings = frame.pings()
                .toList();
        for (PingData ping : selectedPings) {
            int pingI = ping.getChannel();
            // A channel number maps to a ping number (see toPingNumber) and then to a beam number
            // within that ping.
            int p = toPingNumber(pingI);

            // Keeps ping numbers 1, 1+n, 1+2n, and so on; with the default 5 these are 1, 6, 11.
            // An interval of 0 makes the remainder throw ArithmeticException.
            if ((p - 1) % exporter.acrossShipBeamInterval.getIntValue() != 0) {
                continue;
            }
            // Example with samplesPerPing 10 and channel 23: the ping number is 3 and the beam
            // number is 23 - 20 = 3.
            int beamI = pingI - samplesPerPing * (p - 1);

            if ((beamI - 1) % exporter.alongShipBeamInterval.getIntValue() != 0) {
                continue;
            }

            writeBeamFile(ping, p, beamI);
        }
    }

    private int toPingNumber(int sample) {
        // One-based integer division: with samplesPerPing 10, channels 1 to 10 give 1 and channels
        // 11 to 20 give 2.
        return (sample - 1) / samplesPerPing + 1;
    }

    @Override
    protected void process(Frame frame) {
        // With interval 10, the frames at counter values 0, 10, 20 are exported. The counter still
        // advances for skipped frames.
        if (pingIndex % exporter.pingInterval.getIntValue() == 0) {
            exportPings(frame);
        }
        pingIndex += 1;
    }
}
