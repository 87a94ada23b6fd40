/*
 * Computes where the samples selected by a ping's filters lie relative to global z = 0, global y =
 * 0, detected bottom points and their own weighted center, and stores each result in a field.
 * apply walks every grid cell that has a filter and transforms each selected sample into the
 * global frame. It tracks the shallowest, deepest and laterally closest samples and sums a
 * weighted center, then maps the results back through the inverse transform. The fields are listed
 * for display, while the getters feed PositionLineDrawer and GravityCenterSphereDrawer through a
 * PositionRenderer that is created once, on demand.
 */
package no.torteno.promus.lsss.surface.distance;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.analysis.fields.ResultField;
import no.torteno.korona.analysis.fields.ScalarField;
import no.torteno.korona.analysis.fields.VectorField;
import no.torteno.korona.analysis.filter.DistributionFilter;
import no.torteno.korona.data.sonar.Dataset;
import no.torteno.korona.data.sonar.beam.sample.SampleLayer;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.aspects.DetailsView;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.promus.lsss.aspects.VolumeCalculator;
import no.torteno.promus.model.Ping;
import no.torteno.promus.setup.grid.BottomDetection;
import no.torteno.promus.setup.grid.GridSpec;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.vector.Position;
import no.torteno.tools.math.vector.Transform;
import no.torteno.tools.params.Label;
import no.torteno.tools.progress.ProgressListener;

import org.jetbrains.annotations.Nullable;

public class SurfaceDistances extends StatefulSection {

    /**
     * Sentinel for an unknown bottom. BottomField and PositionLineDrawer test it with equals, and
     * DistanceToBottomField tests for its negated z, Float.MAX_VALUE.
     */
    public final static Position undefinedPoint = new Position(0, 0, -Float.MAX_VALUE);

    private final VectorField distanceToSurface = new DistanceToSurfaceField(this, new Label("DistanceToSurface"), "m", "%.1f");
    private final VectorField startPointDistToSurface = new StartPointDistToSurfaceField(this, new Label("StartPointDistToSurface"), "m", "%.1f");
    private final VectorField deepestPoint = new DeepestPointField(this, new Label("DeepestPoint"), "m", "%.1f");
    private final VectorField bottom = new BottomField(this, new Label("Bottom"), "m", "%.1f");
    private final ScalarField distanceToBottom = new DistanceToBottomField(this, new Label("DistanceToBottom"), "m", "%.1f");
    private final VectorField distanceToShip = new DistanceToShipField(this, new Label("DistanceToShip"), "m", "%.1f");
    private final VectorField startPointVecToShip = new StartPointVecToShipField(this, new Label("StartPointVecToShip"), "m", "%.1f");
    /**
     * The only field of the plain VectorField type. It holds the weighted center in the grid
     * frame, from which the absolute copy is derived.
     */
    private final VectorField gravityCenter = new VectorField(new Label("GravityCenter"), "m", "%.1f");
    private final VectorField gravityCenterAbsolute = new GravityCenterAbsoluteField(this, new Label("GravityCenterAbsolute"), "m", "%.1f");

    /**
     * Fields in display order; getFields returns this list itself, not a copy.
     */
    private final List<ResultField> items = new ArrayList<ResultField>();

    /**
     * Created on the first getDetailsView call and reused after that.
     */
    @Nullable
    private PositionRenderer renderer;

    public SurfaceDistances(PositionModule node) {
        super(node);
        items.add(distanceToSurface);
        items.add(startPointDistToSurface);
        items.add(deepestPoint);
        items.add(bottom);
        items.add(distanceToBottom);
        items.add(distanceToShip);
        items.add(startPointVecToShip);
        items.add(gravityCenter);
        items.add(gravityCenterAbsolute);
    }

    @Override
    public void apply(School school, Ping ping, Dataset dataset, ProgressListener pl, boolean restore) {
        // Nothing is computed unless restore is true; in that case every field keeps its earlier
        // value.
        if (!restore) {
            return;
        }

        // Sentinels are stored first, so a cancelled run leaves these four fields marked as unset,
        // with deepestPoint at z = +Float.MAX_VALUE. The other fields keep their previous values
        // on cancellation.
        distanceToSurface.setValue(new Position(0, 0, -Float.MAX_VALUE));
        deepestPoint.setValue(new Position(0, 0, Float.MAX_VALUE));
        bottom.setValue(new Position(0, 0, -Float.MAX_VALUE));

        distanceToShip.setValue(new Position(0, Float.MAX_VALUE, 0));
        Position gravityCenter = Position.ZERO;
        // surface starts at Float.MAX_VALUE and the local deepestPoint at -Float.MAX_VALUE, so the
        // first sample replaces both; closestValue does the same for the smallest |y|. If no
        // sample passes, shallowestPoint and closestPoint stay Position.ZERO.
        double totalWeight = 0;
        Position shallowestPoint = Position.ZERO;
        Position deepestPoint = new Position(0, 0, -Float.MAX_VALUE);
        Position closestPoint = Position.ZERO;
        float closestValue = Float.MAX_VALUE;
        float surface = Float.MAX_VALUE;

        final GridSpec specs = (GridSpec) dataset.getProperties().get(GridSpec.class);
        VolumeCalculator weightCalculator = new VolumeCalculator(specs);
        // transf maps grid-frame sample positions into the projection's global frame; its inverse
        // maps the results back at the end.
        Transform transf = getProjection().getFrame(dataset).getTransform();
        for (int j = 0; j < specs.getWidth(); ++j) {
            for (int i = 0; i < specs.getHeight(); ++i) {
                // Cancellation is checked once per grid cell and returns with the sentinels above
                // still set.
                if (pl.isCancelled()) {
                    return;
                }
                // Cells with no filter or no sample layer contribute nothing.
                if (!ping.hasFilter(j, i)) {
                    continue;
                }
                DistributionFilter filter = ping.getFilter(j, i);
                int index = specs.getIndex(j, i);
                SampleLayer layer = dataset.getLayer(index);
                if (null == layer) {
                    continue;
                }
                double layerThickness = specs.getThickness(index);
                float[] dist = layer.getValues();
                int from = layer.getFirstSample();
                // pairs of begin (inclusive) and end (exclusive) sample indices
                int[] intervals = filter.getRanges().getBounds();
                // curInt advances by two per pass and consumes one begin/end pair. For example,
                // bounds {4, 7, 10, 12} visit samples 4 to 6 and 10 to 11.
                for (int curInt = 0, s = intervals.length; curInt < s; ) {
                    int intervalBegin = intervals[curInt++];
                    int intervalEnd = intervals[curInt++];
                    for (int k = intervalBegin; k < intervalEnd; ++k) {
                        // k counts absolute samples, while the layer's data starts at
                        // getFirstSample. So k - from is the layer-relative index used here and
                        // for dist.
                        Position prt = specs.getPosition(layer.getRange(k - from), index);
                        Position globPos = transf.transformPoint(prt);

                        // Larger z is deeper: the smallest z gives the shallowest sample and the
                        // largest z the deepest. Strict comparisons keep the first sample found on
                        // ties.
                        if (globPos.z < surface) {
                            surface = globPos.z;
                            shallowestPoint = globPos;
                        }
                        if (globPos.z > deepestPoint.z) {
                            deepestPoint = globPos;
                        }
                        // Lateral closeness is |y| in the global frame, that is, the distance from
                        // the y = 0 plane.
                        float absY = Math.abs(globPos.y);
                        if (absY < closestValue) {
                            closestValue = absY;
                            closestPoint = globPos;
                        }
                        // Each sample's weight is its volume weight times its value. The center
                        // sums prt, the grid-frame position, not globPos, so the mean stays in the
                        // grid frame.
                        double weight = weightCalculator.sampleWeight(layer, k - from, (float) layerThickness) * dist[k - from];
                        gravityCenter = gravityCenter.add(prt.scale((float) weight));
                        totalWeight += weight;
                    }
                }
            }
        }

        startPointDistToSurface.setValue(transf.inverse().transformPoint(shallowestPoint));
        // The offset runs straight from the shallowest sample to global z = 0. A sample at z = 25
        // gives (0, 0, -25), which is then mapped into the grid frame as a vector, without
        // translation.
        distanceToSurface.setValue(transf.inverse().transformVector(new Position(0, 0, -shallowestPoint.z)));
        startPointVecToShip.setValue(transf.inverse().transformPoint(closestPoint));
        // Likewise, the ship offset reaches global y = 0: a closest sample at y = -7 gives (0, 7,
        // 0).
        distanceToShip.setValue(transf.inverse().transformVector(new Position(0, -closestPoint.y, 0)));
        this.deepestPoint.setValue(transf.inverse().transformPoint(deepestPoint));
        // Weighted mean of the summed positions; totalWeight is zero when no sample passed the
        // filters.
        this.gravityCenter.setValue(gravityCenter.divide((float) totalWeight));
        // getTransform comes from the section base class; GravityCenterSphereDrawer places its
        // sphere at this absolute copy.
        gravityCenterAbsolute.setValue(getTransform().transformPoint(this.gravityCenter.getValue()));
        List<BottomDetection> values = dataset.findAll(BottomDetection.class);
        // Without bottom detections the bottom stays undefinedPoint, which BottomField,
        // DistanceToBottomField and the drawer treat as unknown.
        if (values.isEmpty()) {
            bottom.setValue(undefinedPoint);
        } else {
            // bottom detection horizontally closest to the deepest point
            double minDist = Double.MAX_VALUE;
            // Squared horizontal distances are enough because only their order matters. With the
            // deepest point at x = 0, y = 0, detections at (3, 4) and (1, 1) score 25 and 2, so
            // the second is kept. Ties keep the earlier detection.
            for (BottomDetection value : values) {
                int layerIndex = value.getBeamIndex();
                // Each detection becomes a position from its range, combined with the direction
                // and thickness that the grid spec gives for its beam index.
                Position bp = Geometry.toPosition(value.getRange(), specs.getDirection(layerIndex), specs.getThickness(layerIndex));
                float xP = this.deepestPoint.getValue().x;
                float yP = this.deepestPoint.getValue().y;
                double xTrans = Math.pow(bp.x - xP, 2);
                double yTrans = Math.pow(bp.y - yP, 2);
                double dist = xTrans + yTrans;
                if (dist < minDist) {
                    minDist = dist;
                    bottom.setValue(bp);
                }
            }
        }
        // Difference of grid-frame z values: a deepest z of 40 and a bottom z of 55 give -15. When
        // the bottom is undefined, this subtracts -Float.MAX_VALUE.
        distanceToBottom.setValue(this.deepestPoint.getValue().z - bottom.getValue().z);
    }

    @Override
    public List<? extends ResultField> getFields() {
        return items;
    }

    @Override
    public DetailsView getDetailsView() {
        if (null == renderer) {
            renderer = new PositionRenderer(this);
        }
        return renderer;
    }

    public Position getStartPointDistToSurface() {
        return startPointDistToSurface.getValue();
    }

    public Position getDistanceToSurface() {
        return distanceToSurface.getValue();
    }

    public Position getDeepestPoint() {
        return deepestPoint.getValue();
    }

    public Position getBottom() {
        return bottom.getValue();
    }

    public Position getStartPointVecToShip() {
        return startPointVecToShip.getValue();
    }

    public Position getDistanceToShip() {
        return distanceToShip.getValue();
    }


    /**
     * Returns the field itself, unlike the other getters, which return Position values.
     */
    public ScalarField getDistanceToBottom() {
        return distanceToBottom;
    }

    public Position getGravityCenter() {
        return gravityCenter.getValue();
    }

    public Position getGravityCenterAbsolute() {
        return gravityCenterAbsolute.getValue();
    }
}
