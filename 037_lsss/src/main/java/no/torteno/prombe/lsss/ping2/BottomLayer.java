/*
 * Turns a ping series into one triangle-strip surface for the detected bottom, rebuilt whenever
 * the boundary volume signals a change. Each consecutive pair of pings adds one quad per beam with
 * a positive bottom value, running from the earlier ping's transform to the later one's. A second
 * pass bridges the edges that two neighbouring rows place at their shared ping. Repeated vertices
 * separate runs, so one strip can hold gaps, and the renderer reads the vertices and colour on
 * each draw.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.prombe.sonar.geometry.TransducerGeometry;
import no.torteno.tools.ListUtils;
import no.torteno.tools.graphics.VertexStrip;
import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.labels.Label;
import no.torteno.tools.math.PolarMath;
import no.torteno.tools.math.vector.Vec2;
import no.torteno.tools.math.vector.Vec3;
import no.torteno.tools.signal.UpdateScheduler;

class BottomLayer extends PingViewBase {

    /**
     * Opaque black until a non-empty series is seen, then replaced by updateColor.
     */
    private float[] color = {0, 0, 0, 1};
    private final VertexStrip lines = new VertexStrip();
    private final PingVolume boundary;
    private final BottomRenderer renderer;

    BottomLayer(SurveyLayer owner, PingVolume boundary) {
        super(owner, new Label("Bottom"));
        this.boundary = boundary;
        this.renderer = new BottomRenderer(this);
    }

    @Override
    Renderable getRenderer() {
        return renderer;
    }

    @Override
    protected void registerInputs(UpdateScheduler scheduler) {
        scheduler.schedule(asTask(this::rebuildLines), boundary.getChangeSignal());
    }

    @Override
    protected void update() {
        rebuildLines();
    }

    @Override
    protected void reset() {
        lines.setVertices(ListUtils.EMPTY);
    }

    private void rebuildLines() {
        TransducerGeometry trx = getEngineContext().getGeometry().getTransducer();
        PingSample prevPing = null;
        PingSeries pings = boundary.getState();
        updateColor(pings.getOrigin(), pings);
        int beamCount = trx.getBeamCount();
        List<Vec3> vertices = new ArrayList<>();
        NavigableMap<Integer, Segment> segments = new TreeMap<>();
        NavigableMap<Integer, Segment> prevSegments = new TreeMap<>();
        NavigableMap<Integer, Segment> lastSegments = new TreeMap<>();
        for (PingSample ping : pings.getSamples()) {
            // The first sample only becomes prevPing, so n samples give at most n-1 rows of quads.
            if (prevPing != null) {
                double[] angles = prevPing.getAngles();
                // An empty angle array adds nothing; otherwise it is read at idx-1 for 1-based
                // beams, so it needs beamCount entries.
                if (angles.length > 0) {
                    boolean first = true;
                    for (int idx = 1; idx <= beamCount; ++idx) {
                        double bottomAngle = angles[idx-1];
                        // Values of zero or less mark beams without a bottom and end the current
                        // run; the same two points are placed by both pings' transforms.
                        if (bottomAngle > 0) {
                            double leftAlpha = Math.toRadians(trx.getStartAngle(idx));
                            double rightAlpha = Math.toRadians(trx.getEndAngle(idx));
                            Vec2 left = PolarMath.toCartesian(bottomAngle, leftAlpha);
                            Vec2 right = PolarMath.toCartesian(bottomAngle, rightAlpha);
                            Vec3 topLeft = prevPing.getTransform().apply(left);
                            Vec3 topRight = prevPing.getTransform().apply(right);
                            Vec3 bottomLeft = ping.getTransform().apply(left);
                            Vec3 bottomRight = ping.getTransform().apply(right);
                            // Doubling a run's first vertex forms degenerate triangles that link
                            // it to earlier vertices in the single strip.
                            if (first) {
                                first = false;
                                vertices.add(topLeft);
                            }
                            segments.put(idx, new Segment(topLeft, topRight));
                            prevSegments.put(idx, new Segment(bottomLeft, bottomRight));
                            vertices.add(topLeft);
                            vertices.add(bottomLeft);
                            vertices.add(topRight);
                            vertices.add(bottomRight);
                        } else if (!first) {
                            repeatLast(vertices);
                            first = true;
                        }
                    }
                    // The check covers the whole list, so a row with no bottoms still repeats an
                    // earlier row's last vertex.
                    if (!vertices.isEmpty()) {
                        repeatLast(vertices);
                    }
                }
            }
            // Join the end of the previous strip to the start of this one
            if (!lastSegments.isEmpty() && !segments.isEmpty()) {
                // With pings A, B, C, the A-B row leaves bottom edges at B built from A's values,
                // and the B-C row has top edges at B built from B's values; this bridges them from
                // the third sample on.
                connectLayers(vertices, beamCount, lastSegments, segments);
            }
            // Fresh maps each row keep only the latest row's edges for the next join.
            lastSegments = prevSegments;
            prevSegments = new TreeMap<>();
            segments = new TreeMap<>();
            prevPing = ping;
        }
        lines.setVertices(vertices);
        refreshView();
    }

    private void updateColor(PingSample sample, PingSeries pings) {
        if (pings.size() > 0) {
            // The colour components are the coordinates of a point a quarter of the slice height
            // along x, so no 0..1 range is enforced.
            float height = sample.getSlice().getLength() * sample.getSlice().getScale();
            Vec3 color = sample.getTransform().transformPoint(new Vec3(0.25f * height, 0, 0));
            this.color = new float[] {color.x, color.y, color.z, 1f};
        }
    }
    
    /**
     * Bridges each beam present in both maps, from the first map's edge to the second's, using the
     * same doubled-start and repeated-end convention; a beam missing from either map ends the run.
     */
    private static void connectLayers(List<Vec3> vertices, int beamCount, NavigableMap<Integer, Segment> segments, NavigableMap<Integer, Segment> prevSegments) {
        boolean first = true;
        for (int idx = 1; idx <= beamCount; ++idx) {
            Segment topRight = segments.get(idx);
            Segment bottomLeft = prevSegments.get(idx);
            if (topRight == null || bottomLeft == null) {
                if (!first) {
                    repeatLast(vertices);
                    first = true;
                }
                continue;
            }
            if (first) {
                vertices.add(topRight.start);
                first = false;
            }
            vertices.add(topRight.start);
            vertices.add(bottomLeft.start);
            vertices.add(topRight.end);
            vertices.add(bottomLeft.end);
        }
        if (!first) {
            repeatLast(vertices);
        }
    }

    private static void repeatLast(List<Vec3> vertices) {
        vertices.add(vertices.get(vertices.size()-1));
    }
    
    float[] updateVisibility() {
        return color;
    }

    VertexStrip getLines() {
        return lines;
    }
}
