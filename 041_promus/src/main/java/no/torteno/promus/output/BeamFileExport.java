/*
 * Declares a module that writes selected beams of selected pings to text files, with three count
 * intervals (10, 5 and 5 by default) and an output directory that has no default. The ping
 * interval picks pings by processing order. The across-ship interval picks groups of
 * getBeamsPerSector consecutive channels, and the along-ship interval picks channels inside each
 * group. newComputation and createJob each build a BeamFileWriter, which fails at construction
 * when the directory is unset.
 */
package no.torteno.promus.output;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.PathParameter;
import no.torteno.tools.parameter.PathType;
import no.torteno.tools.parameter.Unit;

/**
 * Exports individual beams in selected pings to text files.
 */
public final class BeamFileExport extends ComputationModule
{
    /** Ping interval between beam files */
    public final IntParameter pingInterval = new IntParameter(new ParameterId("PingInterval",
        "Ping interval"), 10, Unit.COUNT,
        "Intervals between pings");
    
    /** Beam interval (along ship) between beam files */
    public final IntParameter alongShipBeamInterval = new IntParameter(new ParameterId("AlongShipBeamInterval",
        "Along ship beam interval"), 5, Unit.COUNT,
        "Alongship beam interval");
    
    /** Beam interval (across ship) between beam files */
    public final IntParameter acrossShipBeamInterval = new IntParameter(new ParameterId("AcrossShipBeamInterval",
        "Across ship beam interval"), 5, Unit.COUNT,
        "Across ship beam interval");
    
    /** Output directory for beam files */
    public final PathParameter outputDir = new PathParameter(new ParameterId("OutputDir",
        "Output dir"), null, PathType.DIRECTORY,
        "Output directory");

    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // The three intervals carry no constraint here, yet BeamFileWriter uses each one as the
        // divisor of a modulo, so each must be non-zero.
        return List.of(nameParameter, enabledParameter, pingInterval, alongShipBeamInterval, 
            acrossShipBeamInterval, outputDir);
    }

    @Override
    public Computation newComputation(ComputationEnvironment env, DataFormat format)
    {
        return new BeamFileWriter(this, env, format);
    }

    @Override
    public Job createJob(ComputationEnvironment env, DataFormat format)
    {
        // Each job gets its own writer, whose ping counter starts at zero.
        return newComputation(env, format);
    }
    
}
