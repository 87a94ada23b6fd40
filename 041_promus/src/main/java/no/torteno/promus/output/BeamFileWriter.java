/*
 * Writes chosen beams to one text file each. process counts every ping and passes every
 * pingInterval-th ping to writeBeams, starting with the first. writeBeams derives a one-based
 * group index and a one-based position from each beam's channel, and keeps only beams at the
 * configured across-ship and along-ship steps. writeBeamFile writes a header of ping counter, beam
 * info and direction, then one line per sample.
 */
package no.torteno.promus.output;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.content.beam.SampleBeam;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.TextEncoding;
import no.torteno.tools.files.TextFiles;

/**
 * Computation that writes individual beams as text files.
 */
final class BeamFileWriter extends Computation
{
    private final BeamFileExport parameters;
    private final PromusSectorConfig data;
    private final Path outputDir;
    /**
     * Group size for the channel arithmetic, taken from the sector configuration's beams per
     * sector.
     */
    private final int beamsPerPing;
    /**
     * Counts all pings seen by process, written or not; it starts at 0.
     */
    private long pingCount;

    BeamFileWriter(BeamFileExport beamFileExport, ComputationEnvironment env, DataFormat format)
    {
        super(beamFileExport, env, format);
        this.parameters = beamFileExport;
        this.data = requireData(PromusSectorConfig.class, "Not PROMUS data");
        Path outputDir = beamFileExport.outputDir.getPath();
        if (outputDir == null)
            throw new ComputationException(beamFileExport,
                "No output directory");
        this.outputDir = outputDir;
        this.beamsPerPing = data.getBeamsPerSector();
    }
    
    private void writeBeamFile(SampleBeam beam, int pingIndex, int beamIndex)
    {
        // The name combines the beam timestamp, the group index and the position in the group.
        try (PrintWriter w = TextFiles.newPrintWriter(
            outputDir.resolve("T" + beam.getTimestamp() + "F" + pingIndex + "S" + beamIndex + ".beam"),
                TextEncoding.getDefault()))
        {
            // Written before process increments it, so it is the zero-based number of the ping
            // being written.
            w.println(pingCount);
            w.println(data.getBeamInfo(beam.getChannel()));
            double direction = data.getBeamDirection(beam.getChannel());
            w.println(direction);
            // Only the sine is kept; for each sample the columns are value, -range times that
            // sine, index times sample interval, and range.
            direction = Math.sin(direction);
            int i = 0;
            for (float sample : beam.getSamples())
            {
                float range = i*beam.getSampleSpacing();
                w.println(sample + " " + ((float)(-range*direction)) + " " + 
                    i*beam.getSampleInterval() + " " + range);
                i += 1;
            }
        }
    }
    
    private void writeBeams(Ping ping)
    {
        for (SampleBeam beam : ((List<SampleBeam>) (List) ping.beams().toList()))
        {
            int beamId = beam.getChannel();
            int pingIndex = pingIndexOf(beamId);
            // With interval 5, groups 1, 6, 11 and so on pass, since subtracting 1 makes the first
            // group zero.
            if ((pingIndex - 1) % parameters.acrossShipBeamInterval.intValue() != 0)
                continue;
            // Position inside the group: channel 33 with 32 beams per group gives group 2,
            // position 1.
            int beamInPing = beamId - beamsPerPing*(pingIndex - 1);
            if ((beamInPing - 1) % parameters.alongShipBeamInterval.intValue() != 0)
                continue;
            writeBeamFile(beam, pingIndex, beamInPing);
        }
    }
    
    private int pingIndexOf(int beamId)
    {
        // Channels are one-based; with 32 per group, channels 1 to 32 give 1 and channel 33 gives
        // 2.
        return (beamId - 1)/beamsPerPing + 1;
    }

    @Override
    protected void process(Ping ping)
    {
        // With interval 10, pings 0, 10, 20 and so on are written.
        if (pingCount % parameters.pingInterval.intValue() == 0)
            writeBeams(ping);
        pingCount += 1;
    }
    
}
