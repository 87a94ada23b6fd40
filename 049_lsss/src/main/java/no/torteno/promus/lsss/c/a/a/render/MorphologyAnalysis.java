/*
 * Computes morphology values for a school from a masked ping and exposes them as Value fields for
 * display and storage. render gathers beam sample points and voxel corner points and fits an
 * OrientedBox to each set. It integrates a volume and builds surface meshes at doubling
 * resolutions. It then derives corrected volume, surface area, sphericity and elongation by
 * scaling with ratios between the two boxes. The resolution and area pairs stored in surfaceGraph
 * let later renders without recalculation skip most mesh building. render sets a dirty flag that
 * createDetailPanel consumes to push the latest boxes, mesh and chart into a lazily created
 * MorphologyView.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.geometry.OrientedBox;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.value.BooleanValue;
import no.torteno.korona.util.value.CompositeValue;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.VectorValue;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.BeamCalculator;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.axis.Markers;
import no.torteno.tools.axis.SeriesSpec;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Calculates and collects morphology properties of the
 * school.
 */
public final class MorphologyAnalysis extends DataItem {
    private final BooleanValue closed = new BooleanValue(new ParameterName("Closed", "Closed"));

    private final VectorValue correctedBoxCenter = new VectorValue(new ParameterName("CorrectedBoxCenter",
            "Center of corrected box"), "m", "%.1f");
    private final VectorValue correctedBoxExtent = new VectorValue(new ParameterName("CorrectedBoxExtent",
            "Extent of corrected box"), "m", "%.1f");
    private final FloatValue correctedBoxRotation = new FloatValue(new ParameterName("CorrectedBoxRotation",
            "Rotation of corrected box"), "rad", "%.1f");
    private final FloatValue correctedVolume = new FloatValue(new ParameterName("CorrectedVolume",
            "Corrected volume"), "m³", "%.1f");

    private final VectorValue uncorrectedBoxCenter = new VectorValue(new ParameterName("UncorrectedBoxCenter",
            "Center of uncorrected box"), "m", "%.1f");
    private final VectorValue uncorrectedBoxExtent = new VectorValue(new ParameterName("UncorrectedBoxExtent",
            "Extent of uncorrected box"), "m", "%.1f");
    private final FloatValue uncorrectedBoxRotation = new FloatValue(new ParameterName("UncorrectedBoxRotation",
            "Rotation of uncorrected box"), "rad", "%.1f");
    private final FloatValue uncorrectedVolume = new FloatValue(new ParameterName("UnCorrectedVolume",
            "Uncorrected volume"), "m³", "%.1f");

    private final FloatValue correctedSurfaceArea = new FloatValue(new ParameterName("CorrectedSurfaceArea",
            "Corrected area of school (best resolution)"), "",  "%.3f");
    private final FloatValue uncorrectedSurfaceArea = new FloatValue(new ParameterName("UncorrectedAurfaceArea",
            "Uncorrected area of school (best resolution)"), "", "%.3f");

    private final FloatValue correctedSphericity = new FloatValue(new ParameterName("CorrectedSphericity", "Corrected sphericity"), "", "%.3f");
    private final FloatValue uncorrectedSphericity = new FloatValue(new ParameterName("UncorrectedSphericity", "Uncorrected sphericity"), "", "%.3f");

    private final FloatValue correctedMaxElongation = new FloatValue(new ParameterName("CorrectedMaxElongation", "Corrected maximum elongation"), "m", "%.3f");
    private final FloatValue uncorrectedMaxElongation = new FloatValue(new ParameterName("UncorrectedMaxElongation", "Uncorrected maximum elongation"), "m", "%.3f");

    private final FloatValue correctedMinElongation = new FloatValue(new ParameterName("CorrectedMinElongation", "Corrected minimum elongation"), "m", "%.3f");
    private final FloatValue uncorrectedMinElongation = new FloatValue(new ParameterName("UncorrectedMinElongation", "Uncorrected minimum elongation"), "m", "%.3f");

    private final ListValue<CompositeValue> surfaceGraph = new SurfaceSeries(this, new ParameterName("SurfaceGraph"), "", "%.1f");

    /**
     * This is the order of the values returned by getChildren. surfaceGraph holds the resolution
     * and area pairs that render replays when it does not recalculate.
     */
    private final List<Value> series
            = List.of(closed,
            correctedBoxRotation, correctedVolume, correctedBoxCenter,
            correctedBoxExtent, correctedSurfaceArea, correctedSphericity,
            correctedMaxElongation, correctedMinElongation, uncorrectedBoxRotation, uncorrectedVolume,
            uncorrectedBoxCenter, uncorrectedBoxExtent, uncorrectedSurfaceArea, uncorrectedSphericity,
            uncorrectedMaxElongation, uncorrectedMinElongation, surfaceGraph);

    /**
     * Holds the mesh built at twice the start resolution during render. It stays null until a
     * render reaches that resolution, and while it is null createDetailPanel does not update the
     * view.
     */
    private @Nullable SurfaceMesh surfaceMesh;
    /**
     * Rebuilt on each render, either from stored surfaceGraph pairs or from freshly computed
     * areas.
     */
    private @Nullable SeriesSpec surfaceProfile;

    private static final Color correctedColor = new Color(0x1a1acc);
    private static final Color uncorrectedColor = new Color(0x1acc1a);
    /**
     * Created on the first createDetailPanel call and reused afterwards.
     */
    private @Nullable MorphologyView view;

    /**
     * Holds the corners of the uncorrected box from computeCorners and is returned by getData.
     * reset empties it without touching the stored values.
     */
    private List<Vector3> points = List.of();
    /**
     * Set by render and cleared by createDetailPanel, so the view is refreshed only after new
     * results exist.
     */
    private boolean dirty = false;

    MorphologyAnalysis(MorphologyModule2 item) {
        super(item);
    }

    @Override
    public void render(School school, PingMaskSet mask, Ping data, CancelToken cancellable, boolean recalculate) {
        // An invalid grid cache forces a full recalculation even when the caller asked for reuse.
        SchoolGridCache cache = school.getDataSource().requireOfType(SchoolGridCache.class);
        if (!cache.isValid()) {
            recalculate = true;
        }

        if (recalculate) {
            var promus = data.getSetup().getComponent(EchoConfiguration.class);
            // Without an EchoConfiguration component nothing is updated, not even the dirty flag.
            if (promus == null) {
                Log.LOGGER.warning("Not PROMUS data");
                return;
            }
            var beams = new BeamCalculator(promus);
            boolean closed = BeamCalculator.isFullyCovered(mask, promus);
            // Records whether the mask fully covers the beams. It is set before the cancellation
            // checks below, so a cancelled render can leave it newer than the box values.
            this.closed.setValue(closed);

            // Yields one point per masked sample. Cancelling during collection returns a partial
            // list, which the following check then discards by leaving render.
            var points = collectPoints(mask, data, getTransform(), cancellable);
            if (cancellable.isCancelled()) {
                return;
            }
            // The box fitted to the single sample points is stored as the corrected box.
            var correctedBox = OrientedBox.fromPoints(points);
            if (cancellable.isCancelled()) {
                return;
            }
            correctedBoxCenter.setValue(correctedBox.getCenter());
            correctedBoxExtent.setValue(correctedBox.getExtent());
            correctedBoxRotation.setValue(correctedBox.getRotation());

            // Yields eight voxel corners per masked sample, and the box fitted to them is stored
            // as the uncorrected box.
            var surfacePoints = collectSurfacePoints(mask, data, getTransform(), cancellable);
            var uncorrectedBox = OrientedBox.fromPoints(surfacePoints);
            if (cancellable.isCancelled()) {
                return;
            }
            uncorrectedBoxCenter.setValue(uncorrectedBox.getCenter());
            uncorrectedBoxExtent.setValue(uncorrectedBox.getExtent());
            uncorrectedBoxRotation.setValue(uncorrectedBox.getRotation());

            double volume = beams.integrateVolume(mask, data);
            uncorrectedVolume.setValue(volume);
            double correctedPpl = Geometry.boxVolume(correctedBox.getExtent());
            double originalPpl = Geometry.boxVolume(uncorrectedBox.getExtent());
            // The integrated volume is scaled by the ratio of the two box volumes from
            // Geometry.boxVolume. If those are 1000 and 2000, an integrated volume of 1000 gives a
            // corrected volume of 500.
            correctedVolume.setValue(volume * correctedPpl / originalPpl);
        }
        // Runs on every render. When nothing was recalculated it uses the stored uncorrected
        // values, so getData reflects the last computed box.
        computeCorners(uncorrectedBoxCenter.getVector(), uncorrectedBoxExtent.getVector(), uncorrectedBoxRotation.getValue());

        // A fresh profile on each render keeps points from earlier renders out of the chart.
        surfaceProfile = new SeriesSpec().withRenderer(() -> Markers.ofSize(3));

        // Reuse the stored surface values unless they have to be recalculated
        boolean cachedSufraces = !recalculate && !surfaceGraph.getItems().isEmpty();
        if (cachedSufraces) {
            // Each stored entry holds the resolution at item 0 and the area at item 1, which is
            // the order in which they are added further down.
            for (CompositeValue surfaceResolution : surfaceGraph.getItems()) {
                surfaceProfile.addPoint(((FloatValue) surfaceResolution.getItems().get(0)).getValue(),
                        ((FloatValue) surfaceResolution.getItems().get(1)).getValue());
            }
        }

        var granulation = data.getFirstChannelData();
        // Resolution steps are scaled by the first channel's sample distance. With no channel data
        // every plotted resolution is 0.
        float res = granulation == null ? 0.0f : granulation.getSampleDistance();

        int startResolution = school.getSettings().surfaceResolution.getValue();
        int last = recalculate ? 1 : 2;
        int lastResolution = cachedSufraces ? 4 : 8;
        if (recalculate) {
            // Stored pairs are cleared only when they are about to be rebuilt in full.
            surfaceGraph.clear();
        }
        // With a positive start resolution s, a recalculation visits s, 2s and 4s. A reuse with
        // stored pairs visits only 2s, just to rebuild the display mesh, and a reuse with no
        // stored pairs visits 2s and 4s. For s = 2 a recalculation builds meshes at 2, 4 and 8,
        // and a start of 0 runs no iteration.
        for (int curResolution = startResolution * last; curResolution < lastResolution * startResolution; curResolution *= 2) {
            SurfaceMesh mesh = BeamCalculator.collectBeams(mask, data, curResolution, cancellable);
            if (cancellable.isCancelled()) {
                return;
            }
            double area = mesh.computeArea();
            float resolution = curResolution * res;
            // Replayed pairs are already in the profile, so new areas are added only when nothing
            // was replayed.
            if (!cachedSufraces) {
                surfaceProfile.addPoint(resolution, area);
            }

            if (recalculate) {
                var curSeries = new CompositeValue(new ParameterName("SurfaceVals"), "", "");
                var resDataPoint = new FloatValue(new ParameterName("XVal"), "", surfaceGraph.getFormat());
                resDataPoint.setValue(resolution);
                curSeries.add(resDataPoint);
                var areaDataPoint = new FloatValue(new ParameterName("YVal"), "", surfaceGraph.getFormat());
                areaDataPoint.setValue(area);
                curSeries.add(areaDataPoint);
                surfaceGraph.add(curSeries);
            }
            // For a positive start only a recalculation reaches the start resolution, so the
            // surface areas change only then. The area is scaled by the ratio of the two box
            // surface areas, just as the volume is.
            if (curResolution == startResolution) {
                uncorrectedSurfaceArea.setValue(area);
                double correctedPpl = Geometry.boxSurfaceArea(correctedBoxExtent.getVector());
                double originalPpl = Geometry.boxSurfaceArea(uncorrectedBoxExtent.getVector());
                correctedSurfaceArea.setValue(area * correctedPpl / originalPpl);
            }
            // For a positive start, every path that is not cancelled visits twice the start
            // resolution, and that mesh is the one shown in the view.
            if (curResolution == startResolution * 2) {
                surfaceMesh = mesh;
            }
        }

        if (recalculate) {
            // A zero surface area gives a sphericity of 0 instead of calling
            // computeEquivalentSize.
            correctedSphericity.setValue(correctedSurfaceArea.getValue() == 0.0 ? 0.0f : MorphologyMath.computeEquivalentSize(correctedVolume.getValue(), correctedSurfaceArea.getValue()));
            uncorrectedSphericity.setValue(uncorrectedSurfaceArea.getValue() == 0.0 ? 0.0f : MorphologyMath.computeEquivalentSize(uncorrectedVolume.getValue(), uncorrectedSurfaceArea.getValue()));

            // projectToPlane turns a box extent into an interval whose upper end is stored as the
            // maximum elongation and whose lower end as the minimum.
            FloatInterval correctedProj = MorphologyMath.projectToPlane(correctedBoxExtent.getVector());
            correctedMaxElongation.setValue(correctedProj.hi);
            correctedMinElongation.setValue(correctedProj.lo);
            FloatInterval uncorrectedProj = MorphologyMath.projectToPlane(uncorrectedBoxExtent.getVector());
            uncorrectedMaxElongation.setValue(uncorrectedProj.hi);
            uncorrectedMinElongation.setValue(uncorrectedProj.lo);
        }

        // Tells createDetailPanel to push the new results into the view.
        dirty = true;
    }

    /**
     * Builds the eight corners center plus or minus half of X, Y and Z along axes rotated by
     * rotation about Z, with the X sign varying slowest. With rotation 0, center at the origin and
     * extent (2, 4, 6), the corners are (±1, ±2, ±3).
     */
    private void computeCorners(Vector3 center, Vector3 extent, double rotation) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        var xRot = new Vector3(cos, sin, 0.0f);
        var yRot = new Vector3(-sin, cos, 0.0f);
        var zRot = new Vector3(0.0f, 0.0f, 1.0f);
        var xOff = xRot.scale(0.5f * extent.getX());
        var yOff = yRot.scale(0.5f * extent.getY());
        var zOff = zRot.scale(0.5f * extent.getZ());
        points = List.of(center
                .subtract(xOff)
                .subtract(yOff.subtract(zOff)),
                center
                        .subtract(xOff)
                        .subtract(yOff.add(zOff)),
                center
                        .subtract(xOff)
                        .add(yOff.subtract(zOff)),
                center
                        .subtract(xOff)
                        .add(yOff.add(zOff)),
                center
                        .add(xOff)
                        .subtract(yOff.subtract(zOff)),

                center
                        .add(xOff)
                        .subtract(yOff.add(zOff)),
                center
                        .add(xOff)
                        .add(yOff.subtract(zOff)),
                center
                        .add(xOff)
                        .add(yOff.add(zOff)));
    }

    /**
     * Returns one transformed point per masked sample: the cell's direction from pointAt scaled by
     * the sample's range. Cells are visited row by row through toIndex(vol, ping), and cells
     * absent from the mask or without channel data are skipped. Cancellation is checked once per
     * sample run and returns the points gathered so far.
     */
    private static List<Vector3> collectPoints(PingMaskSet mask, Ping data, Transform transform, CancelToken cancellable) {
        List<Vector3> points = new ArrayList<>();
        EchoConfiguration promus = data.getSetup().getComponent(EchoConfiguration.class);
        if (promus == null) {
            Log.LOGGER.warning("Not PROMUS data");
            return points;
        }

        // Collect points
        for (int ping = 0; ping < promus.getRowCount(); ping++) {
            for (int vol = 0; vol < promus.getSectorSize(); vol++) {
                if (mask.hasChannel(promus.toIndex(vol, ping))) {
                    ChannelMask area = mask.findChannel(promus.toIndex(vol, ping));
                    var cellId = promus.toIndex(vol, ping);
                    var granulation = data.getChannel(cellId);
                    if (granulation != null) {
                        var location = promus.pointAt(cellId);
                        // The ranges come as a flat array of start and end pairs, read two at a
                        // time, with the end index exclusive.
                        var pings = area.getRanges().toArray();
                        // Mask sample indices are absolute, so the channel's first sample index is
                        // subtracted before the range lookup.
                        int sampleShift = granulation.getFirstSampleIndex();
                        for (int i = 0; i < pings.length;) {
                            int startPing = pings[i++];
                            int endPing = pings[i++];
                            if (cancellable.isCancelled()) {
                                return points;
                            }
                            for (int sample = startPing; sample < endPing; sample++) {
                                var beamVal = granulation.getRangeAt(sample - sampleShift);
                                var curLocation = location.scale(beamVal);
                                points.add(transform.transformPoint(curLocation));
                            }
                        }
                    }
                }
            }
        }
        return points;
    }

    /**
     * Walks the same cells and samples as collectPoints but adds eight voxel corners per sample
     * instead of one point, so its list is eight times as long.
     */
    private static List<Vector3> collectSurfacePoints(PingMaskSet mask, Ping data, Transform transform, CancelToken cancellable) {
        List<Vector3> points = new ArrayList<>();
        EchoConfiguration promus = data.getSetup().getComponent(EchoConfiguration.class);
        if (promus == null) {
            Log.LOGGER.warning("Not PROMUS data");
            return points;
        }

        float pingRes = (float) promus.getVerticalOpeningAngle();
        float volRes = (float) promus.getHorizontalOpeningAngle();

        // Collect points
        float pingShift = 0.5f * pingRes / promus.getRowCount();
        float volShift = 0.5f * volRes / promus.getSectorSize();
        Angle pingVisualOffset = new Angle(pingShift);
        Angle volVisualOffset = new Angle(volShift);
        for (int ping = 0; ping < promus.getRowCount(); ping++) {
            for (int vol = 0; vol < promus.getSectorSize(); vol++) {
                if (mask.hasChannel(promus.toIndex(vol, ping))) {
                    ChannelMask area = mask.findChannel(promus.toIndex(vol, ping));
                    var cellId = promus.toIndex(vol, ping);
                    var granulation = data.getChannel(cellId);
                    if (granulation != null) {
                        // Half the sample distance is the radial half-thickness of each voxel.
                        float granuleShift = 0.5f * granulation.getSampleDistance();
                        var pings = area.getRanges().toArray();
                        int sampleShift = granulation.getFirstSampleIndex();
                        for (int i = 0; i < pings.length;) {
                            int startPing = pings[i++];
                            int endPing = pings[i++];
                            if (cancellable.isCancelled()) {
                                return points;
                            }
                            for (int sample = startPing; sample < endPing; sample++) {
                                float cellDepth = granulation.getRangeAt(sample - sampleShift);
                                addVoxelCorners(points, transform, cellDepth, granuleShift, pingVisualOffset, volVisualOffset, promus, cellId);
                            }
                        }
                    }
                }
            }
        }
        return points;
    }
    /**
     * Adds the four angular corners at the near range first, then the same four at the far range,
     * each mapped by the transform. The row angle is widened by the ping offset and the elevation
     * by the sector offset.
     */
    private static void addVoxelCorners(List<Vector3> points, Transform matrix, float cellDepth, float depthOffset, Angle pingVisOffset, Angle volVisOffset, EchoConfiguration promus, int cellId) {
        double cornerMinZ = cellDepth - depthOffset;
        double cornerMaxZ = cellDepth + depthOffset;
        Angle pingOffset = new Angle(promus.getRowAngleRad(cellId));
        Angle minXOffset = pingOffset.minus(pingVisOffset);
        Angle maxXOffset = pingOffset.plus(pingVisOffset);
        Angle volumeOffset = new Angle(promus.getRowElevationRad(cellId));
        Angle minYOffset = volumeOffset.minus(volVisOffset);
        Angle maxYOffset = volumeOffset.plus(volVisOffset);
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMinZ, minXOffset, minYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMinZ, minXOffset, maxYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMinZ, maxXOffset, minYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMinZ, maxXOffset, maxYOffset)));

        points.add(matrix.transformPoint(Geometry.pointAt(cornerMaxZ, minXOffset, minYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMaxZ, minXOffset, maxYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMaxZ, maxXOffset, minYOffset)));
        points.add(matrix.transformPoint(Geometry.pointAt(cornerMaxZ, maxXOffset, maxYOffset)));
    }

    /**
     * Returns the corners of the uncorrected box, not the collected sample points.
     */
    public List<Vector3> getData() {
        return points;
    }

    /**
     * Clears only the corner list. The measured values and surfaceGraph stay, so a later render
     * without recalculation can still reuse them.
     */
    @Override
    public void reset() {
        points = List.of();
    }

    public @Nullable SurfaceMesh getSurfaceMesh() {
        return surfaceMesh;
    }

    public float getUncorrectedVolume() {
        return uncorrectedVolume.getValue();
    }

    @Override
    public List<? extends Value> getChildren() {
        return series;
    }

    @Override
    public DetailPanel createDetailPanel() {
        // The first call creates the view and marks it dirty so that it receives the current
        // results.
        if (view == null) {
            view = new MorphologyView(this);
            dirty = true;
        }
        // The view is updated only after render has produced a mesh and a profile. The corrected
        // box is passed first and the uncorrected second, matching the first-box and second-box
        // switches in MorphologyView.
        if (dirty && surfaceMesh != null && surfaceProfile != null) {
            view.setData(correctedBoxRotation.getValue(), correctedBoxCenter.getVector(), correctedBoxExtent.getVector(),
                    correctedColor, uncorrectedBoxRotation.getValue(), uncorrectedBoxCenter.getVector(), uncorrectedBoxExtent.getVector(),
                    uncorrectedColor, surfaceMesh, surfaceProfile);
        }
        // The flag is cleared even when no update happened, so a call before any render leaves the
        // view empty until render sets the flag again.
        dirty = false;
        return view;
    }

    public BooleanValue getClosed() {
        return closed;
    }

    public Vector3 getCorrectedBoxCenter() {
        return correctedBoxCenter.getVector();
    }

    public Vector3 getCorrectedBoxExtent() {
        return correctedBoxExtent.getVector();
    }

    public float getCorrectedBoxRotation() {
        return correctedBoxRotation.getValue();
    }

    public float getCorrectedVolume() {
        return correctedVolume.getValue();
    }

    public Vector3 getUncorrectedBoxCenter() {
        return uncorrectedBoxCenter.getVector();
    }

    public Vector3 getUncorrectedBoxExtent() {
        return uncorrectedBoxExtent.getVector();
    }

    public float getUncorrectedBoxRotation() {
        return uncorrectedBoxRotation.getValue();
    }

    /** The school's (corrected) surface area, volume and sphericity. */
    public float getSurfaceArea() {
        return getCorrectedSurfaceArea();
    }

    public float getVolume() {
        return getCorrectedVolume();
    }

    public float getSphericity() {
        return getCorrectedSphericity();
    }

    public float getCorrectedSurfaceArea() {
        return correctedSurfaceArea.getValue();
    }

    public float getUncorrectedSurfaceArea() {
        return uncorrectedSurfaceArea.getValue();
    }

    public float getCorrectedSphericity() {
        return correctedSphericity.getValue();
    }

    public float getUncorrectedSphericity() {
        return uncorrectedSphericity.getValue();
    }

    public float getCorrectedMaxElongation() {
        return correctedMaxElongation.getValue();
    }

    public float getUncorrectedMaxElongation() {
        return uncorrectedMaxElongation.getValue();
    }

    public float getCorrectedMinElongation() {
        return correctedMinElongation.getValue();
    }

    public float getUncorrectedMinElongation() {
        return uncorrectedMinElongation.getValue();
    }
}
