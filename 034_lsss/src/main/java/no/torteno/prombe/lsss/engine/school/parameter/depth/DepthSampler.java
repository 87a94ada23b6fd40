/*
 * Computes, for one ping, the depth interval covered by a school's beam masks and stores it in
 * pingValue.coverage. For each non-empty beam that has matching channel data, the depths of its
 * first and last selected samples are added to a range builder. depthSetting exposes that coverage
 * as the "depth" field in metres, serialized through a RangeBinding with the distance format.
 */
package no.torteno.prombe.lsss.engine.school.parameter.depth;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.util.ValueFormats;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.PingValues;
import no.torteno.prombe.lsss.engine.school.parameter.binding.RangeBinding;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.FloatRangeBuilder;

public final class DepthSampler extends DepthSamplerBase
{
    /**
     * A single shared field reads and writes PingValues.coverage. getFields returns it as the only
     * entry.
     */
    private static final DepthParameter depthSetting =
            new DepthParameter(new ParameterName("depth"),
                    Unit.METRES,
                    new RangeBinding<>(p -> p.coverage, (p, v) -> p.coverage = v, ValueFormats.distance()));

    public DepthSampler()
    {
        super(DepthSamplerBase.TOP_LEVEL);
    }

    @Override
    public List<DepthParameter> getFields()
    {
        return List.of(depthSetting);
    }

    @Override
    public void computeDepth(School school, BeamSet beams, DataFileSet dataSet, SectorGrid beamAngles, Ping pingData,
            PingValues pingValue)
    {
        FloatRangeBuilder environment = new FloatRangeBuilder();
        SampleMask[] beamset = beams.getBeams();
        for (int i = 0; i < beamset.length; i++)
        {
            SampleMask beam = beamset[i];
            // Null or empty masks are skipped, so a beam without school samples adds nothing to
            // the interval.
            if (beam == null || beam.isEmpty())
                continue;

            // Beam masks are indexed from 0 and channels from 1, so beam i reads channel i + 1.
            // The angle lookup below uses the same offset. Beams whose channel is missing are
            // skipped.
            ChannelData report = pingData.getChannel(i + 1);
            if (report == null)
                continue;

            // Depth of a sample: transducer depth minus the vertical part of its range along the tilted beam
            float cosineAngle = (float) Math.sin(Math.toRadians(beamAngles.getAngle(i + 1)));
            // The first and last entries of the sample index array set the two range ends. For
            // example, a transducer depth of 5 m, a beam angle of -30° and a range of 20 m give 5
            // - (-0.5 × 20) = 15 m.
            int[] minmax = beam.getSampleIndices().toArray();
            float surfaceDepth = report.getTransducerDepth();
            float minDepth = report.getRangeAt(minmax[0]);
            float maxDepth = report.getRangeAt(minmax[minmax.length - 1]);
            environment.include(surfaceDepth - cosineAngle * minDepth);
            environment.include(surfaceDepth - cosineAngle * maxDepth);
        }
        // The interval spans every depth included above, across all contributing beams. When no
        // beam contributes, the builder has received no values.
        pingValue.coverage = environment.toInterval();
    }
}
