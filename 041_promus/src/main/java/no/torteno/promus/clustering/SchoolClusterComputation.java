/*
 * Declares the settable parameters of the school clustering step and builds the runner that uses
 * them. SchoolClusterer reads each parameter object while it processes frames. getParameters
 * exposes these parameters after the inherited input and output parameters. getRequiredInputs
 * names the transducer setup file that the runner loads in its constructor.
 */
package no.torteno.promus.clustering;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationRunner;
import no.torteno.korona.computation.ParameterizedComputation;
import no.torteno.korona.data.model.DataSourceInfo;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.TypedParameter;
import no.torteno.tools.parameter.Unit;

public final class SchoolClusterComputation extends ParameterizedComputation {

    /**
     * Number of random seeds for the k-means style clustering of each frame. The runner also
     * asserts that the number of active cluster series never exceeds this value.
     */
    public final IntParameter numberOfClusters = new IntParameter(
            new Identifier("NumberOfClusters", "Number of clusters"),
            2, Unit.COUNT, "Number of clusters");

    public final FloatParameter minSv = new FloatParameter(
            new Identifier("MinSv", "Min Sv"),
            -45f,
            Unit.DECIBEL, "Minimum sv for clustering");

    /**
     * Both depth limits are compared against the absolute vertical coordinate of a sample, and
     * both bounds are strict: a sample passes only if minDepth < |z| < maxDepth.
     */
    public final FloatParameter maxDepth = new FloatParameter(
            new Identifier("MaxDepth", "Max depth"),
            300f, Unit.METER, "Max depth for school detection");

    public final FloatParameter minDepth = new FloatParameter(
            new Identifier("MinDepth", "Min depth"),
            0f, Unit.METER, "Min depth for school detection");

    /**
     * The runner visits only sector indices below sectorCount minus this value. For example, 2
     * with 8 sectors keeps sectors 0 to 5.
     */
    public final IntParameter ignoreFans = new IntParameter(
            new Identifier("IgnoreFans", "Ignore fans"),
            2, Unit.COUNT, "Ignore n upper fans for clustering");

    public final FloatParameter maxSample = new FloatParameter(
            new Identifier("MaxSample", "Max sample"),
            10000f,
            Unit.METER, Constraints.atLeast(0f), "Max sample range for clustering");

    public final FloatParameter minSample = new FloatParameter(
            new Identifier("MinSample", "Min sample"),
            20f,
            Unit.METER, Constraints.atLeast(0f), "Min sample range for clustering");

    /**
     * When set, each assigned sample value in the ping is overwritten with -20 minus four times
     * its cluster index. Cluster 0 gives -20 and cluster 2 gives -28, and the changed values are
     * what later steps receive.
     */
    public final BooleanParameter colorClusters = new BooleanParameter(
            new Identifier("ColorClusters", "Color clusters"),
            false, "Color samples assigned to clusters (for debug)");

    public final FloatParameter minVolume = new FloatParameter(
            new Identifier("MinVolume", "Min volume"),
            50_000f,
            Unit.CUBIC_METER, "Min volume of cluster");

    /**
     * Radius is the mean of the three stddev components. With stddev (10, 20, 30) the radius is 20
     * and the sphere volume is about 33,510, so a cluster of volume 60,000 has ratio about 1.79
     * and passes 0.5. The comparison is strict.
     */
    public final FloatParameter clusterSphereRatio = new FloatParameter(
            new Identifier("ClusterSphereRatio", "Cluster sphere ratio"),
            0.5f,
            Unit.RATIO, "Required volume of cluster divided by volume of sphere" +
                    " with radius = avg(stddev of cluster)");


    public final IntParameter minTimeSeriesLength = new IntParameter(
            new Identifier("MinTimeSeriesLength", "Min time series length"),
            1, Unit.COUNT,  Constraints.atLeast(1), "Min time series length of spatially matching clusters");

    @Override
    public List<? extends TypedParameter<?>> getParameters() {
        return List.of(
                inputParameter, outputParameter,
                numberOfClusters,
                minSv,
                maxDepth,
                minDepth,
                ignoreFans,
                maxSample,
                minSample,
                colorClusters,
                minVolume,
                clusterSphereRatio,
                minTimeSeriesLength
        );
    }

    @Override
    public List<Identifier> getRequiredInputs() {
        return List.of(PromusTransducerSetup.transducerInfo);
    }

    @Override
    public ComputationRunner createRunner(ComputationContext context, DataSourceInfo info) {
        return new SchoolClusterer(this, context, info);
    }

    /**
     * Delegates to createRunner, so both entry points produce the same SchoolClusterer.
     */
    @Override
    public Computation createComputation(ComputationContext context, DataSourceInfo info) {
        return createRunner(context, info);
    }

}
