/*
 * Holds one ping item's grid of points, with beamsPerPing points per ping laid out ping by ping.
 * `angles` supplies the row (beam) angle of each point, and `points` supplies the column angle,
 * taken from the first beam of each ping. Public indices are 1-based, so every array access
 * subtracts one. The constructor turns centre angles into cell edges at the midpoints between
 * neighbours, and builds a TrigAngleGrid and a GridIndex from the trig arrays; positions come from
 * that grid. In radians, row angles are negated and column angles are 90 minus the value.
 */
package no.torteno.promus.core.data.datagrams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datagrams.BaseDatagram;
import no.torteno.korona.data.datagrams.Con1Datagram;
import no.torteno.korona.data.ping.items.AbstractPingItem;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.promus.core.spatial.GridIndex;
import no.torteno.tools.math.GeometryUtils.TrigAngle;
import no.torteno.tools.math.linalg.Vec3;

public final class AngleGridPingItem extends AbstractPingItem {

    private final TrigAngleGrid grid;
    private final GridIndex spatialIndex;
    private final List<Float> rowEdges;
    private final List<Float> colEdges;

    private final float[] points;
    private final float[] angles;
    private final TrigAngle[] rowTrig;
    private final TrigAngle[] colTrig;

    private final int beamsPerPing;

    private Con1Datagram datagram;

    public AngleGridPingItem(float[] points, float[] angles, TrigAngle[] rowTrig, TrigAngle[] colTrig, int beamsPerPing, Con1Datagram datagram) {
        super(datagram.getInstant());
        this.points = points;
        this.angles = angles;
        this.rowTrig = rowTrig;
        this.colTrig = colTrig;

        this.datagram = datagram;
        this.beamsPerPing = beamsPerPing;

        grid = new TrigAngleGrid(rowTrig, colTrig);
        spatialIndex = GridIndex.create(grid);
        // Edges come from the first ping's beam angles and the first beam of each ping, so every
        // ping shares the same row edges.
        rowEdges = toEdges(firstRowValues());
        colEdges = toEdges(firstColValues());
    }

    private float[] firstRowValues() {
        return Arrays.copyOfRange(angles, 0, beamsPerPing);
    }

    private float[] firstColValues() {
        // Integer division: trailing points that do not fill a whole ping are not given a column.
        float[] ret = new float[points.length / beamsPerPing];
        int i = 0;
        for (int index = 0; index < points.length; index += beamsPerPing) {
            ret[i] = points[index];
            i++;
        }

        return ret;
    }

    /**
     * Needs at least two centres and returns n+1 edges; e.g. centres {0,2,6} give first edge
     * 0-1=-1, midpoints 1 and 4, last edge 6+2=8, so [-1,1,4,8].
     */
    private static List<Float> toEdges(float[] center) {
        float firstEdge = center[0] - 0.5f * (center[1] - center[0]);
        float lastEdge = center[center.length - 1] + 0.5f * (center[center.length - 1] - center[center.length - 2]);

        List<Float> ret = new ArrayList<>();
        ret.add(firstEdge);

        for (int i = 0; i < center.length - 1; i++) {
            ret.add(0.5f * (center[i] + center[i + 1]));
        }
        ret.add(lastEdge);

        return ret;
    }

    public int indexBelow(int value) {
        int ret = value + getBeamsPerPing();
        // The last valid 1-based index equals points.length, so only indices beyond it mean there
        // is no next ping.
        if (ret > points.length) {
            ret = -1;
        }
        return ret;
    }

    public int previousInRow(int value) {
        // True when value is the first beam of its ping, which has no left neighbour.
        if ((value - 1) % getBeamsPerPing() == 0) {
            return -1;
        }
        return value - 1;
    }

    public int indexAbove(int value) {
        int ret = value - getBeamsPerPing();
        if (ret <= 0) {
            ret = -1;
        }
        return ret;
    }

    public int nextInRow(int value) {
        int ret = value + 1;
        // ret-1 equals value, so this is true when value is the last beam of its ping.
        if ((ret - 1) % getBeamsPerPing() == 0) {
            return -1;
        }
        return ret;
    }

    public int pointCount() {
        return points.length;
    }

    public int getBeamsPerPing() {
        return beamsPerPing;
    }

    public int pingCount() {
        return pointCount() / getBeamsPerPing();
    }

    // Point indices are 1-based and laid out ping by ping.
    public int indexOf(int i, int j) {
        // With beamsPerPing=4, beam i=2 of ping j=1 gives 2+1+4=7; beamIndex(7)=6%4=2 and
        // pingIndex(7)=6/4=1 undo it.
        return i + 1 + j * getBeamsPerPing();
    }

    public int beamIndex(int index) {
        return (index - 1) % getBeamsPerPing();
    }

    public int pingIndex(int index) {
        return (index - 1) / getBeamsPerPing();
    }

    public Vec3 getPosition(int idx) {
        // Position at range 1 along the point's direction.
        return positionAt(1f, idx);
    }

    public double rowAngleRadians(int idx) {
        return Math.toRadians(-angles[idx - 1]);
    }

    public double rowEdgeRadians(int idx) {
        // Beam i lies between edge i (this method) and edge i+1 (rowEdgeRadiansNext).
        int i = (idx - 1) % beamsPerPing;
        return Math.toRadians(-rowEdges.get(i));
    }

    public double rowEdgeRadiansNext(int idx) {
        int i = (idx - 1) % beamsPerPing;
        return Math.toRadians(-rowEdges.get(i + 1));
    }

    public double[] rowEdgesRadians() {
        double[] edges = new double[rowEdges.size()];
        int i = 0;
        for (var rawEdge : rowEdges) {
            edges[i] = Math.toRadians(-rawEdge);
            i++;
        }

        return edges;
    }

    public double colAngleRadians(int idx) {
        return Math.toRadians(90.0f - points[idx - 1]);
    }

    public double colEdgeRadians(int idx) {
        // The ping number selects the column edge pair, as the beam number does for rows.
        int i = (idx - 1) / beamsPerPing;
        return Math.toRadians(90.0f - colEdges.get(i));
    }

    public double colEdgeRadiansNext(int idx) {
        int i = (idx - 1) / beamsPerPing;
        return Math.toRadians(90.0f - colEdges.get(i + 1));
    }

    public double[] colEdgesRadians() {
        double[] edges = new double[colEdges.size()];
        int i = 0;
        for (var rawEdge : colEdges) {
            edges[i] = Math.toRadians(90.0f - rawEdge);
            i++;
        }

        return edges;
    }

    public double rowSpan() {
        // Positive when radian angles decrease along the row, which nearestRow's range check also
        // relies on.
        return firstRowEdge() - lastRowEdge();
    }

    public double lastRowAngle() {
        return rowAngleRadians(getBeamsPerPing());
    }

    public double firstRowAngle() {
        return rowAngleRadians(1);
    }

    public double lastRowEdge() {
        // Extrapolates half a step past the last beam: a_n + 0.5*(a_n - a_(n-1)), the same rule
        // toEdges uses; needs at least two beams.
        return 1.5 * rowAngleRadians(getBeamsPerPing()) - 0.5 * rowAngleRadians(getBeamsPerPing() - 1);
    }

    public double firstRowEdge() {
        return 1.5 * rowAngleRadians(1) - 0.5 * rowAngleRadians(2);
    }

    public double colSpan() {
        return firstColEdge() - lastColEdge();
    }

    public double lastColAngle() {
        return colAngleRadians(getBeamsPerPing() * pingCount());
    }

    private double firstColAngle() {
        return colAngleRadians(1);
    }

    public double lastColEdge() {
        // Uses the last beam of the last two pings, while firstColEdge uses the first beam of the
        // first two pings.
        return 1.5 * colAngleRadians(getBeamsPerPing() * pingCount()) - 0.5 * colAngleRadians(getBeamsPerPing() * (pingCount() - 1));
    }

    public double firstColEdge() {
        return 1.5 * colAngleRadians(1) - 0.5 * colAngleRadians(getBeamsPerPing() + 1);
    }

    public float rowStep() {
        // With a single beam there is no spacing, so the angle itself is returned.
        if (getBeamsPerPing() <= 1) {
            return (float) firstRowAngle();
        } else {
            // Mean spacing; e.g. first 0.5 rad, last -0.5 rad over 5 beams gives 1.0/4 = 0.25.
            return (float) ((firstRowAngle() - lastRowAngle()) / (getBeamsPerPing() - 1));
        }
    }

    public float colStep() {
        if (pingCount() <= 1) {
            return (float) firstColAngle();
        } else {
            // The difference is cast to float before division, so the division is done in float.
            return (float) (firstColAngle() - lastColAngle()) / (pingCount() - 1);
        }
    }

    private int nearestColumn(float angleRadians) {
        // Angles outside the outer edges give -1 rather than the nearest end column.
        if (angleRadians < lastColEdge() || angleRadians > firstColEdge()) {
            // outside the column edges
            return -1;
        } else {
            int pingCount = pingCount();
            int ret = -1;
            double best = Double.MAX_VALUE;
            // Linear scan over pings; strict < keeps the earlier ping on a tie, and the result is
            // 1-based.
            for (int ping = 1; ping <= pingCount; ping++) {
                double ang = colAngleRadians(indexOf(0, ping - 1));
                double diff = Math.abs(ang - angleRadians);
                if (diff < best) {
                    ret = ping;
                    best = diff;
                }
            }
            return ret;
        }
    }

    private int nearestRow(float angleRadians) {
        if (angleRadians < lastRowEdge() || angleRadians > firstRowEdge()) {
            // outside the row edges
            return -1;
        } else {
            int beamsPerPing = getBeamsPerPing();
            int ret = -1;
            double best = Double.MAX_VALUE;
            // Same scan over the first ping's beams, returning a 1-based beam number.
            for (int beam = 1; beam <= beamsPerPing; beam++) {
                double ang = rowAngleRadians(indexOf(beam - 1, 0));
                double diff = Math.abs(ang - angleRadians);
                if (diff < best) {
                    ret = beam;
                    best = diff;
                }
            }
            return ret;
        }
    }

    /**
     * Both arguments are radians in the same converted convention; -1 means either angle falls
     * outside the grid.
     */
    public int indexAt(float rowValue, float colValue) {
        int row = nearestRow(rowValue);
        if (row == -1) {
            return -1;
        } else {
            int col = nearestColumn(colValue);
            if (col == -1) {
                return -1;
            } else {
                return indexOf(row - 1, col - 1);
            }
        }
    }

    public boolean isEdge(int index) {
        // True for any point on the first or last ping or at either end of its row.
        return indexBelow(index) == -1 || indexAbove(index) == -1 || previousInRow(index) == -1 || nextInRow(index) == -1;
    }

    public TrigAngle colTrigAt(int index) {
        return colTrig[index - 1];
    }

    public TrigAngle rowTrigAt(int index) {
        return rowTrig[index - 1];
    }

    /**
     * Index is 1-based and is passed unchanged to the grid.
     */
    public Vec3 positionAt(float rangeMeters, int index) {
        return grid.positionAt(rangeMeters, index);
    }

    public GridIndex getSpatialIndex() {
        return spatialIndex;
    }

    @Override
    public List<BaseDatagram> toDatagrams() {
        return List.of(datagram);
    }

    @Override
    public PingItem makeCopy() {
        // Shares the same arrays and datagram, and rebuilds the grid, spatial index and edge
        // lists.
        return new AngleGridPingItem(points, angles, rowTrig, colTrig, beamsPerPing, datagram);
    }

}
