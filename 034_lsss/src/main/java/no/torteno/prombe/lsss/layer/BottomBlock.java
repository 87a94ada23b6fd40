/*
 * Builds one triangle strip for the bottom surface from a column of slices and rebuilds it
 * whenever the ping source changes. For each pair of neighbouring slices, every sector with a
 * positive depth in the older slice becomes a quad joining that depth as placed by both slices.
 * Walls join the depth steps between pairs. Separate runs are stitched into the one strip with
 * repeated vertices. BottomRenderer reads the vertex buffer and a color derived from the base
 * slice.
 */
package no.torteno.prombe.lsss.layer;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.VertexBuffer;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;

final class BottomBlock extends OverlayBlock {

    /**
     * Opaque black until a column with slices sets a color.
     */
    private float[] color = new float[]{0, 0, 0, 1};
    private final VertexBuffer shape = new VertexBuffer();
    private final PingSource source;
    private final BottomRenderer renderer;

    /*
     * package
     */ BottomBlock(OverlayHost host, PingSource source) {
        super(host, new ParameterName("Bottom"));
        this.source = source;
        renderer = new BottomRenderer(this);
    }

    @Override
    SceneNode getRenderer() {
        return renderer;
    }

    @Override
    protected void registerListeners(ListenerRegistry graph) {
        graph.register(listener(this::rebuildGeometry), source.changes());
        rebuildGeometry();
    }

    @Override
    protected void reset() {
        shape.setVertices(List.of());
    }

    private void rebuildGeometry() {
        SectorGrid sectorGrid = getEngine().getSession().getSectorGrid();
        Slice lastSlice = null;

        ProfileColumn column = source.getColumn();
        updateColor(column.getBase(), column);
        int sectors = sectorGrid.getSectorCount();
        // One flat strip shared by every run; repeated vertices create degenerate triangles that
        // split it into separate visible pieces.
        List<Vector3> points = new ArrayList<>();
        // corners holds this pair's sector edges mapped by the previous slice, and currentEdges holds the
        // same edges mapped by the current slice. previousEdges keeps the previous pair's currentEdges.
        NavigableMap<Integer, Segment> corners = new TreeMap<>();
        NavigableMap<Integer, Segment> currentEdges = new TreeMap<>();
        NavigableMap<Integer, Segment> previousEdges = new TreeMap<>();
        for (Slice slice : column.getSlices()) {
            // The first slice only seeds lastSlice, so a column with fewer than two slices yields
            // an empty shape.
            if (lastSlice != null) {
                float[] last = lastSlice.values();
                if (last.length > 0) {
                    boolean isFirst = true;
                    for (int sector = 1; sector <= sectors; ++sector) {
                        // Sectors are numbered from 1 while the values start at 0, so a non-empty
                        // array needs at least as many entries as there are sectors.
                        float depth = last[sector - 1];
                        // Zero, negative and NaN depths all fail this test and end the current
                        // run.
                        if (depth > 0) {
                            double startAngle = Math.toRadians(sectorGrid.getLowerEdge(sector));
                            double stopAngle = Math.toRadians(sectorGrid.getUpperEdge(sector));
                            // Sector edges become points in the slice's local plane: p1 and p3 lie
                            // at the same depth on the lower and upper edge angles.
                            Vector2 p1 = Geometry.polarToVector2(depth, startAngle);
                            Vector2 p3 = Geometry.polarToVector2(depth, stopAngle);
                            Vector3 p0 = lastSlice.transform().transformPoint(new Vector3(p1.x, p1.y, 0));
                            Vector3 p2 = lastSlice.transform().transformPoint(new Vector3(p3.x, p3.y, 0));
                            Vector3 p4 = slice.transform().transformPoint(new Vector3(p1.x, p1.y, 0));
                            Vector3 p6 = slice.transform().transformPoint(new Vector3(p3.x, p3.y, 0));
                            // Opening a run repeats its first vertex. Example: with depths only in
                            // sectors 1, 2 and 4, the list gets sector 1's p0, then eight
                            // vertices, then a repeated last vertex at the gap, then sector 4's p0
                            // twice, then three more vertices and a final repeat.
                            if (isFirst) {
                                isFirst = false;
                                points.add(p0);
                            }
                            corners.put(sector, new Segment(p0, p2));
                            currentEdges.put(sector, new Segment(p4, p6));
                            points.add(p0);
                            points.add(p4);
                            points.add(p2);
                            points.add(p6);
                        } else if (!isFirst) {
                            closeStrip(points);
                            isFirst = true;
                        }
                    }
                    // This closes whenever the list holds anything, even if the last run was
                    // already closed; the extra copy only adds one more degenerate triangle.
                    if (!points.isEmpty()) {
                        closeStrip(points);
                    }
                }
            }
            // Joins two depth rows placed by the same slice: previousEdges holds the older depth and
            // corners the newer one. Only sectors present in both maps get a wall.
            if (!previousEdges.isEmpty() && !corners.isEmpty()) {
                addSegments(points, sectors, previousEdges, corners);
            }
            //rinse and repeat
            previousEdges = currentEdges;
            corners = new TreeMap<>();
            currentEdges = new TreeMap<>();
            lastSlice = slice;
        }
        shape.setVertices(points);
        repaint();
    }

    private void updateColor(Slice slice, ProfileColumn column) {
        // Only the map's slice count is checked, and with no slices the previous color is kept.
        if (column.getSliceCount() > 0) {
            // The point lies on the local x axis at a quarter of width times ratio; its
            // transformed x, y and z become the first three color components.
            final float radius = slice.settings().getWidth() * slice.settings().getRatio();
            final float y = 0.25F * radius;
            Vector3 center = slice.transform().transformPoint(new Vector3(y, 0, 0));
            this.color = new float[]{center.getX(), center.getY(), center.getZ(), 1};
        }
    }

    private static void addSegments(List<Vector3> points, int sectors, NavigableMap<Integer, Segment> previousEdges, NavigableMap<Integer, Segment> corners) {
        boolean isEmpty = true;
        for (int sector = 1; sector <= sectors; ++sector) {
            Segment l0 = previousEdges.get(sector);
            Segment r0 = corners.get(sector);
            // A sector gets a wall only when both maps hold it, and runs open and close with the
            // same repeated-vertex scheme as the surface.
            if (l0 != null && r0 != null) {
                if (isEmpty) {
                    isEmpty = false;
                    points.add(l0.start());
                }
                points.add(l0.start());
                points.add(r0.start());
                points.add(l0.end());
                points.add(r0.end());
            } else if (!isEmpty) {
                closeStrip(points);
                isEmpty = true;
            }
        }
        if (!isEmpty) {
            closeStrip(points);
        }
    }

    /**
     * Repeats the last vertex. Callers only close after adding at least one vertex, so the list is
     * never empty here.
     */
    private static void closeStrip(List<Vector3> points) {
        points.add(points.getLast());
    }

    /*
     * package
     */  float[] getColor() {
        return color;
    }

    /*
     * package
     */  VertexBuffer getGeometry() {
        return shape;
    }
}
