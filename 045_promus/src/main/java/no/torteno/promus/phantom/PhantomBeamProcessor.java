/*
 * Builds the phantom beams once in the constructor and, for each processed frame, replaces the
 * frame's acoustic content with one resampled Beam per phantom beam. The constructor reads
 * transducer depth and angle from the installation file, limits the plane angle setting, prepares
 * an output model with one view node per beam, and adds a line per beam to the gridding view when
 * that view exists. processInto resolves the vessel attitude for the frame, rotates every phantom
 * beam into it, samples it, and numbers the results from 1. The beams and drawables lists are
 * filled at construction and used again on every frame.
 */
package no.torteno.promus.phantom;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationProcessor;
import no.torteno.korona.computation.model.ModelUpdater;
import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.data.model.DataModel;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.content.acoustic.AcousticData;
import no.torteno.korona.data.model.content.acoustic.Beam;
import no.torteno.korona.data.model.content.view.ViewNode;
import no.torteno.korona.data.model.content.view.ViewTree;
import no.torteno.korona.data.shape.DataShape;
import no.torteno.korona.util.coordinates.CoordinateMapper;
import no.torteno.korona.util.coordinates.FrameCoordinateMapper;
import no.torteno.promus.plugin.computation.gridding.GriddingProcessor;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.promus.plugin.installation.InstallationConfig;
import no.torteno.promus.plugin.installation.InstallationFiles;
import no.torteno.promus.plugin.transform.VesselTransform;
import no.torteno.promus.plugin.transform.VesselTransformResolver;
import no.torteno.tools.graphics.gl.GlNode;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.xml.XmlFiles;

import org.jetbrains.annotations.Nullable;

class PhantomBeamProcessor extends ComputationProcessor {

    private final PromusData data;
    private final PhantomBeamComputation config;
    private final List<BeamRenderer> drawables = new ArrayList<>();
    /**
     * Length, in direction units, of each drawn beam line; it is separate from the 500 that
     * PhantomBeam samples.
     */
    private static final int sampleRange = 300;
    /**
     * Built from the installation depth and angle and resolved per frame into the vessel's
     * attitude.
     */
    private final VesselTransform transform;
    private final List<PhantomBeam> beams = new ArrayList<>();


    PhantomBeamProcessor(PhantomBeamComputation config, ComputationContext ctx, DataSet data) {
        super(config, ctx, data);
        this.config = config;

        this.data = requireData(PromusData.class, "Not PROMUS data");

        Path p = config.getFile(InstallationFiles.INSTALLATION);
        InstallationConfig buttons = new InstallationConfig(XmlFiles.read(p).getRootElement());
        // Limits the plane angle to the data's sector before buildBeams reads it.
        config.setPlaneAngles(this.data, buttons.angle.getValue());

        DataModel model = data.getModel();
        // The output model starts as a copy of the input; its first view node is reset to no
        // offset or rotation and double scale, then used as the template for every beam's node.
        DataModel root = model.createCopy();
        ViewNode rootNode = (ViewNode) root.getViewTree().getNodes().get(0);
        rootNode.setZOffset(0);
        rootNode.setRotation(0);
        rootNode.setScaleX(2);
        rootNode.setScaleY(2);
        rootNode.setPadding(0);

        root.getSources().remove(this.data);
        var updater = model.getFeature(ModelUpdater.class);
        if (updater != null) {
            updater.update(this.data);
        }

        // vessel transform from the installation's transducer depth and angle
        transform = new VesselTransform(
                new Vector3(0, 0, buttons.depth.getValue()),
                buttons.angle.getValue());
        // Beams must exist before the view nodes and drawables below, which iterate them.
        buildBeams();
        ViewTree scene = root.getViewTree();
        scene.clear();
        // The view is cleared, then the same template node is added once per phantom beam with
        // that beam's label.
        for (var beam : beams) {
            scene.addNode(rootNode)
                    .setLabel(beam.getLabel());
        }

        // add a line for each phantom beam to the gridding view
        var processor = ((GriddingProcessor) ctx.getProcessors().find(GriddingProcessor.class));
        attachDrawables(processor);

        setModel(root);
    }


    @Override
    protected void processInto(DataFrame dataFrame, DataFrame copy) {
        // add a filtered view of the current data frame to the copy
        dataFrame.getContents().stream().filter((e) ->
                !(e instanceof AcousticData)).forEach(copy::add);

        // Frames without beams get no phantom beams and no repaint.
        if (dataFrame.getFirstBeam() != null) {
            CoordinateMapper mapper = new FrameCoordinateMapper(dataFrame);
            Transform zerothM = new VesselTransformResolver(
                    mapper,
                    transform)
                    .resolve(dataFrame);
            // Combines the inverse of the frame's coordinate transform with the resolved vessel
            // transform; its inverse becomes every phantom beam's rotation.
            Transform firstM = mapper.getTransform(dataFrame)
                    .inverse()
                    .multiply(zerothM);
            // Numbered from 1 in build order: the numbered beams first, then max and average when
            // present.
            int index = 1;
            for (var phantomBeam : beams) {
                // Recomputed per frame before sampling, since both sampleBeam and LineSampler
                // depend on the rotation.
                phantomBeam.applyRotation(firstM.inverse());
                Beam beam = phantomBeam.sampleBeam(dataFrame, data);
                beam.setIndex(index);
                copy.add(beam);
                index++;
            }

            // Lines are only repainted; their endpoints were set once at construction and don't
            // follow the rotation.
            drawables.forEach(GlNode::repaint);
        }
    }

    @Override
    public DataShape getOutputShape(DataShape result) {
        // One output beam per phantom beam in every frame; e.g. beamCount 3 gives 3 + 2 = 5 beams
        // per frame.
        return new DataShape(result.getFrameCount(), beams.size());
    }

    private void buildBeams() {
        beams.clear();
        // flip image upside down to start
        Rotation flip = Rotation.fromAxisAngle(180,
                new Vector3(1, 0, 0));
        // Every start, end and direction goes through this flip, which negates Y and Z, so
        // positive-down depths become negative Z.
        Transform baseTransform = new Transform(Vector3.ZERO,
                flip);
        switch (config.beamType.getSelected()) {
            case HORIZONTAL -> {
                Vector3 start1 = new Vector3(0, 0, config.upperDepth.getValue());
                // HORIZONTAL: beams run level along the plane angle, with starts stacked on the
                // vertical axis from upper to lower depth.
                Vector3 dir1 = new Vector3((float) Math.cos(Math.toRadians(config.verticalPlaneAngle.getValue())), (float) Math.sin(Math.toRadians(config.verticalPlaneAngle.getValue())), 0).normalize();

                Vector3 translatedStart = baseTransform.toMatrix().transformPoint(start1);
                Vector3 translatedDir = baseTransform.toMatrix().transformDirection(dir1);

                Vector3 end1 = new Vector3(0, 0, config.lowerDepth.getValue());

                // Passes beamCount - 1 as the divisor; with beamCount 1 that is 0, but addBeams
                // then adds only the first beam and never divides.
                addBeams(translatedStart, translatedDir, baseTransform.toMatrix().transformPoint(end1), config.beamCount.getValue() - 1);
            }
            case VERTICAL -> {
                // VERTICAL: beams point straight down, with starts on the bearing from inner to
                // outer distance at startDepth; e.g. angle 0, inner 25 and outer 400 give x from
                // 25 to 400.
                Vector3 start = new Vector3(config.innerDistance.getValue() * (float) Math.cos(Math.toRadians(this.config.verticalPlaneAngle.getValue())), config.innerDistance.getValue() * (float) Math.sin(
                        Math.toRadians(config.verticalPlaneAngle.getValue())), config.startDepth.getValue());
                Vector3 dir = new Vector3(0, 0, 1);

                Vector3 translatedStart = baseTransform.toMatrix().transformPoint(start);
                Vector3 translatedDir = baseTransform.toMatrix().transformDirection(dir);

                Vector3 end = new Vector3(config.outerDistance.getValue() * (float) Math.cos(Math.toRadians(this.config.verticalPlaneAngle.getValue())), config.outerDistance.getValue() * (float) Math.sin(
                        Math.toRadians(config.verticalPlaneAngle.getValue())), config.startDepth.getValue());

                addBeams(translatedStart, translatedDir, baseTransform.toMatrix().transformPoint(end), config.beamCount.getValue() - 1);
            }
            case GENERAL -> {
                // GENERAL: the user's first start, last start and direction are used directly,
                // only flipped.
                Vector3 firstPos = new Vector3(config.startX.getValue(), config.startY.getValue(), config.startZ.getValue());
                Vector3 dirPos = new Vector3(config.dirX.getValue(), config.dirY.getValue(), config.dirZ.getValue());

                Vector3 firstTrans = baseTransform.toMatrix().transformPoint(firstPos);
                Vector3 dirTrans = baseTransform.toMatrix().transformDirection(dirPos);

                Vector3 lastPos = new Vector3(config.lastStartX.getValue(), config.lastStartY.getValue(), config.lastStartZ.getValue());
                addBeams(firstTrans, dirTrans, baseTransform.toMatrix().transformPoint(lastPos), config.beamCount.getValue() - 1);

            }
        }
    }

    private SampleFunction createFanSampler() {
        // Each call makes a new SampleFunction, so every beam has its own accumulator instead of
        // sharing FanAggregator state.
        return switch (config.fanAggregation.getSelected()) {
            case NONE -> new NearestSampler();
            case AVERAGE ->
                    new FanAggregator(config.fanHalfWidth.getValue(), new AverageAccumulator());
            case MAX -> new FanAggregator(config.fanHalfWidth.getValue(), new MaxAccumulator());
        };
    }

    /**
     * gridding is the divisor for interpolating starts: beam i starts at start * (n - i) / (n - 1)
     * + end * (i - 1) / (n - 1).
     */
    private void addBeams(Vector3 start, Vector3 dir, Vector3 end, float gridding) {
        beams.add(new PhantomBeam(start, dir, config.sampleDistance.getValue(), new PointSampler(createFanSampler()), "PROMUS phantom: 1"));

        // if beamcount > 1
        if (config.beamCount.getValue() > 1) {
            for (int i = 2; i <= config.beamCount.getValue(); i++) {
                // E.g. n 3, with depths 25 and 200 at the ends, puts beam 2 at depth 112.5 and
                // beam 3 at 200.
                Vector3 beamStart = start.scale((config.beamCount.getValue() - i) / gridding).add(end.scale((i - 1) / gridding));
                beams.add(
                        new PhantomBeam(beamStart, dir, config.sampleDistance.getValue(), new PointSampler(createFanSampler()), "PROMUS phantom: " + i));
            }

            // The max and average beams start at the first start and, at each of their points,
            // scan toward end over the start-to-end distance, keeping the largest or the mean
            // value found.
            Vector3 lineDirection = end.subtract(start).normalize();
            double distance = end.subtract(start).length();
            beams.add(new PhantomBeam(start, dir, config.sampleDistance.getValue(), new LineSampler(distance, config.sampleDistance.getValue(), lineDirection, new MaxAccumulator(), createFanSampler()), "PROMUS phantom: max"));
            beams.add(new PhantomBeam(start, dir, config.sampleDistance.getValue(), new LineSampler(distance, config.sampleDistance.getValue(), lineDirection, new AverageAccumulator(), createFanSampler()), "PROMUS phantom: average"));
        }
    }

    private void attachDrawables(@Nullable GriddingProcessor processor) {
        if (processor == null) {
            // skip if no gridding processor exists
            return;
        }
        // Removes lines attached earlier, so a repeated call leaves one line per beam.
        if (!drawables.isEmpty()) {
            drawables.forEach(processor::removeDrawable);
            drawables.clear();
        }
        for (var b : beams) {
            var drawable = new BeamRenderer();
            drawables.add(drawable);
            // Runs from the beam start along its unrotated direction for sampleRange units; the
            // direction is not normalized here, so its length scales the drawn line.
            drawable.setEndpoints(
                    b.getStart(),
                    b.getStart().add(b.getEnd().scale(sampleRange))
            );
            processor.addDrawable(drawable);
        }
    }
}
