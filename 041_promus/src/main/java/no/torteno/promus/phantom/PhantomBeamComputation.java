/*
 * Builds a list of phantom beams from PhantomBeamParameters and, for every frame that has a
 * template grid, samples the input along each beam into new output grids. The constructor reads
 * the transducer configuration, prepares the output data set, builds the beams, adds one labelled
 * element entry per beam and creates overlays. buildBeams must run before the label loop and
 * updateRenderers, since both iterate beams. Per frame, a copies input grids, derives a beam pose,
 * transforms and samples each beam, then calls m on each renderer.
 */
package no.torteno.promus.phantom;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.h.q;
import no.torteno.korona.computation.l;
import no.torteno.korona.computation.n;
import no.torteno.korona.data.b.d;
import no.torteno.korona.data.e.a.b.e;
import no.torteno.korona.data.e.f;
import no.torteno.korona.data.e.h;
import no.torteno.korona.data.e.u;
import no.torteno.promus.beam.grid.SurfaceView;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.promus.ping.ClusterAssigner;
import no.torteno.promus.ping.ViewTransform;
import no.torteno.tools.math.c.g;
import no.torteno.tools.math.c.j;

import org.jetbrains.annotations.Nullable;

final class PhantomBeamComputation extends n {

    /**
     * Used only to extend each beam's second vector when placing its overlay line.
     */
    private static final int SAMPLE_COUNT = 300;

    private final PhantomBeamParameters params;
    private final PromusSectorConfig promusData;
    /**
     * Holds one renderer per beam, rebuilt whenever updateRenderers gets a view; the list stays
     * empty when there is no SurfaceView, so the per-frame m call does nothing.
     */
    private final List<BeamLineRenderer> renderers = new ArrayList<>();
    private final ViewTransform geometry;
    /**
     * The interpolated beams come first, then max and average when numBeams exceeds one; labels
     * and grid indices follow this order.
     */
    private final List<PhantomBeam> beams = new ArrayList<>();

    PhantomBeamComputation(final PhantomBeamParameters parent,
            final l cec,
            final u di) {
        super(parent, cec, di);
        this.params = parent;
        promusData = a(PromusSectorConfig.class, "Not PROMUS data");
        final Path transducerConfig = params.b(PromusTransducerSetup.transducerInfo);
        final PromusTransducerConfig config = new PromusTransducerConfig(
                no.torteno.tools.x.e.b(transducerConfig).getRootElement());
        // Passes the sector's angle limits, shifted by the configured orientation, to
        // verticalPlaneAngle.
        params.setBeamAngles(promusData,
                config.orientation.g());

        final h dataSet = di.i();
        final h output = dataSet.e();
        // This first element-mapping entry is set up once and then passed to elemMapping.a for
        // every beam below.
        final e first = (e) output.b().l().getFirst();
        first.i(0f);
        first.j(0f);
        first.e(2f);
        first.f(2f);
        first.c(0f);
        output.c().remove(promusData);
        final q tracks = dataSet.a(q.class);
        if (tracks != null) {
            tracks.a(promusData);
        }

        // Combines a point offset on the third axis by the configured vertical offset with the
        // orientation; ClusterAssigner reuses it on every frame.
        geometry = new ViewTransform(new j(
                0f, 0f, config.verticalOffset.g()), config.orientation.g());

        buildBeams();

        final no.torteno.korona.data.e.a.b.c elemMapping = output.b();
        elemMapping.x();
        for (final PhantomBeam i : beams) {
            elemMapping.a(first).a(i.getLabel());
        }
        updateRenderers(cec.a().a(SurfaceView.class));

        a(output);
    }

    /**
     * Copies every input grid except instances of the korona c grid type. When din.l() is null, no
     * phantom grids are made, matching buildGrid's use of the same template.
     */
    @Override
    protected void a(final f din, final f dout) {
        din.g().stream()
                .filter(g -> !(g instanceof no.torteno.korona.data.e.a.a.c))
                .forEach(dout::a);
        if (din.l() != null) {
            final no.torteno.korona.util.i.c geometryInput = new no.torteno.korona.util.i.b(din);
            final g transform = new ClusterAssigner(geometryInput, geometry)
                    .assign(din);
            // The pose combines the frame geometry with the cluster transform; each beam gets its
            // b() through applyTransform, which must come before buildGrid.
            final g beamPose = geometryInput.c(din).b().a(transform);

            int idx = 1;
            for (final PhantomBeam i : beams) {
                i.applyTransform(beamPose.b());
                final no.torteno.korona.data.e.a.a.g fan = i.buildGrid(din, promusData);
                // Indices start at 1 and follow the beam list, the same order in which the
                // constructor added labels.
                fan.a(idx++);
                dout.a(fan);
            }
            renderers.forEach(no.torteno.tools.g.a.h::m);
        }
    }

    /**
     * Reports beams.size(): numBeams 3 gives three interpolated beams plus max and average, so 5,
     * while numBeams 1 gives 1.
     */
    @Override
    public d a(final d out) {
        return new d(out.e(), beams.size());
    }

    /**
     * Computes a start point, a direction and a last start point for the selected type. Points go
     * through coordTransform.a().g and directions through .c, and all three go to addBeam with t =
     * numBeams − 1.
     */
    private void buildBeams() {
        beams.clear();

        final no.torteno.tools.math.c.c q = no.torteno.tools.math.c.c.a(180, new j(1, 0, 0));
        final g coordTransform = new g(j.a, q);
        switch (params.beamDirType.l()) {
        // Start and last start lie on the third axis at upperDepth and lowerDepth; the direction
        // is (cos, sin, 0) of verticalPlaneAngle, so 0 degrees gives (1, 0, 0) before c.
        case HORIZONTAL -> {
            final j p1 = new j(0f, 0f, params.upperDepth.g());
            final j dir = new j((float) Math.cos(Math.toRadians(params.verticalPlaneAngle.g())),
                    (float) Math.sin(Math.toRadians(params.verticalPlaneAngle.g())), 0f).c();
            final j rp1 = coordTransform.a()
                    .g(p1);
            final j rdir = coordTransform.a()
                    .c(dir);
            final j p2 = new j(0f, 0f, params.lowerDepth.g());
            addBeam(rp1, rdir, coordTransform
                    .a()
                    .g(p2), params.numBeams.g() - 1f);
        }
        // Start and last start lie at innerDistance and outerDistance along verticalPlaneAngle at
        // startDepth; for example, 90 degrees and 25 give about (0, 25, startDepth).
        case VERTICAL -> {
            final j p1 = new j(params.innerDistance.g() * (float) Math.cos(
                    Math.toRadians(params.verticalPlaneAngle.g())),
                    params.innerDistance.g()
                    * (float) Math.sin(Math.toRadians(params.verticalPlaneAngle.g())),
                    params.startDepth.g());
            final j dir = new j(0f, 0f, 1f);
            final j rp1 = coordTransform.a()
                    .g(p1);
            final j rdir = coordTransform.a()
                    .c(dir);
            final j p2 = new j(params.outerDistance.g() * (float) Math.cos(
                    Math.toRadians(params.verticalPlaneAngle.g())),
                    params.outerDistance.g()
                    * (float) Math.sin(Math.toRadians(params.verticalPlaneAngle.g())),
                    params.startDepth.g());
            addBeam(rp1, rdir, coordTransform
                    .a()
                    .g(p2), params.numBeams.g() - 1f);
        }
        case GENERAL -> {
            final j p1 = new j(params.xStart.g(), params.yStart.g(), params.zStart.g());
            final j dir = new j(params.xDirection.g(), params.yDirection.g(), params.zDirection.g());
            final j rp1 = coordTransform.a()
                    .g(p1);
            final j rdir = coordTransform.a()
                    .c(dir);
            final j p2 = new j(params.lastXStart.g(), params.lastYStart.g(), params.lastZStart.g());
            addBeam(rp1, rdir, coordTransform
                    .a()
                    .g(p2), params.numBeams.g() - 1f);
        }
        }
    }

    /**
     * Makes a new sampler and aggregator per call, so no two beams share the aggregator state that
     * FanAverageSampler resets on each sample; AVERAGE and MAX differ only in the aggregator.
     */
    private FanSampler createSampler() {
        return switch (params.fanAggregationType.l()) {
        case NONE -> new SingleFanSampler();
        case AVERAGE ->
            new FanAverageSampler(params.fanHalfWidth.g(), new AverageFanAggregator());
        case MAX ->
            new FanAverageSampler(params.fanHalfWidth.g(), new MaxFanAggregator());
        };
    }

    /**
     * t is zero for a single beam, but it is divided by only inside the numBeams > 1 branch.
     */
    private void addBeam(final j p1, final j dir, final j p2, final float t) {
        beams.add(new PhantomBeam(p1, dir, params.sampleDistance.g(),
                new FanSamplerBeamSampler(createSampler()),
                "PROMUS phantom: 1"));
        if (params.numBeams.g() > 1) {
            for (int beamIndex = 2; beamIndex <= params.numBeams.g(); beamIndex++) {
                // For beam k of n, the weights on p1 and p2 are (n − k)/t and (k − 1)/t, which sum
                // to 1. With n = 3 and k = 2 both are 0.5, and for k = n they are 0 and 1.
                final j rp1 = p1.a((params.numBeams.g() - beamIndex) / t)
                        .a(p2.a((beamIndex - 1) / t));
                beams.add(new PhantomBeam(rp1, dir, params.sampleDistance.g(),
                        new FanSamplerBeamSampler(createSampler()),
                        "PROMUS phantom: " + beamIndex));
            }
            // The max and average beams start at p1, take width and direction from p2 and p1, and
            // each wraps a fresh per-fan sampler.
            final j fanDirection = p2.b(p1)
                    .c();
            final double fanWidth = p2.b(p1).e();
            final PhantomBeam maxBeam = new PhantomBeam(p1, dir, params.sampleDistance.g(),
                    new AggregateBeamSampler(
                            fanWidth,
                            params.sampleDistance.g(),
                            fanDirection,
                            new MaxFanAggregator(), createSampler()),
                    "PROMUS phantom: max");
            beams.add(maxBeam);
            final PhantomBeam averageBeam = new PhantomBeam(p1, dir, params.sampleDistance.g(),
                    new AggregateBeamSampler(
                            fanWidth,
                            params.sampleDistance.g(),
                            fanDirection,
                            new AverageFanAggregator(), createSampler()),
                    "PROMUS phantom: average");
            beams.add(averageBeam);
        }
    }

    /**
     * Removes earlier overlays before adding new ones, so repeated calls leave no stale lines;
     * each line runs from the beam start to start.a of its second vector's a(SAMPLE_COUNT).
     */
    private void updateRenderers(@Nullable final SurfaceView view) {
        if (view == null) {
            return;
        }
        if (!renderers.isEmpty()) {
            renderers.forEach(view::removeOverlay);
            renderers.clear();
        }
        for (final PhantomBeam beam : beams) {
            final BeamLineRenderer beamLineRenderer = new BeamLineRenderer();
            renderers.add(beamLineRenderer);
            final j finalPoint = beam.getEnd().a(SAMPLE_COUNT);
            beamLineRenderer.setEndpoints(beam.getStart(), beam.getStart().a(finalPoint));
            view.addOverlay(beamLineRenderer);
        }
    }
}
