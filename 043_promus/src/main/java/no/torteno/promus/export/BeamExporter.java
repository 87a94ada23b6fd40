/*
 * Holds the settings for the per-beam text export: three intervals thin out frames, pings and
 * beams, and outputDir names where the files go. createTask builds a BeamExportTask, which reads
 * the intervals on every frame and the directory once at construction. createComputation returns
 * the same task.
 */
package no.torteno.promus.export;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.data.model.DataSource;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.PathParameter;
import no.torteno.tools.parameter.PathType;
import no.torteno.tools.parameter.ValueFormat;

public final class BeamExporter extends FrameComputation {

    /**
     * A frame is exported when the task's frame counter is a multiple of this. The default 10
     * exports frames 0, 10, 20 and so on.
     */
    public final IntParameter pingInterval = new IntParameter(
            new ParameterKey("PingInterval", "Ping interval"),
            10,
            ValueFormat.INTEGER,
            "Intervals between pings");
    /**
     * Applied to the beam number within a ping as (beam - 1) % interval == 0, so the default 5
     * keeps beams 1, 6, 11.
     */
    public final IntParameter alongShipBeamInterval = new IntParameter(
            new ParameterKey("AlongShipBeamInterval", "Along ship beam interval"),
            5,
            ValueFormat.INTEGER,
            "Alongship beam interval");
    /**
     * Applied to the ping number in the same way as the along-ship interval, so the default 5
     * keeps pings 1, 6, 11.
     */
    public final IntParameter acrossShipBeamInterval = new IntParameter(
            new ParameterKey("AcrossShipBeamInterval", "Across ship beam interval"),
            5,
            ValueFormat.INTEGER,
            "Across ship beam interval");
    /**
     * Null by default. Building a BeamExportTask while it is still null throws
     * ComputationException with "No output directory".
     */
    public final PathParameter outputDir = new PathParameter(
            new ParameterKey("OutputDir", "Output dir"),
            null,
            PathType.DIRECTORY,
            "Output directory"
    );

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(
                nameParameter, inputParameter,
                pingInterval,
                alongShipBeamInterval,
                acrossShipBeamInterval,
                outputDir
        );
    }

    @Override
    public FrameTask createTask(ComputationContext context, DataSource input) {
        return new BeamExportTask(this, context, input);
    }

    @Override
    public ComputationTask createComputation(ComputationContext context, DataSource input) {
        return createTask(context, input);
    }

}
