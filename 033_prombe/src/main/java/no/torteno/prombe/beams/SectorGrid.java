/*
 * Angular grid of sectors bounded by a list of edge angles, where sector n, counted from 1, spans
 * edges n-1 and n. findSector maps an angle to a sector by guessing from the mean spacing,
 * checking against the edges and falling back to a binary search. A grid built from a
 * configuration also keeps the reference beams' phases as extra indices, and getAngle returns
 * those instead of a midpoint.
 */
package no.torteno.prombe.beams;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.grid.angular.AbstractAngularGrid;
import no.torteno.korona.data.grid.angular.AngularGrid;
import no.torteno.tools.BinarySearch;

import org.jetbrains.annotations.Nullable;

public final class SectorGrid extends AbstractAngularGrid {

    private final float startAngle;
    private final float angleStep;
    private final List<Float> angles;
    /**
     * Reference-beam angles keyed by one-based channel. The TreeMap keeps getPhaseIndices in
     * ascending order.
     */
    private final Map<Integer, Float> phaseMap = new TreeMap<>();
    @Nullable private Me70Configuration parent;

    /**
     * Default grid: a single sector from 225 to 315 with object id 0.
     */
    public SectorGrid() {
        super(0L);
        startAngle = 225;
        angleStep = 90;
        angles = List.of(startAngle, startAngle + angleStep);
    }

    public SectorGrid(List<Float> sa, long echoesObjId) {
        super(echoesObjId);
        startAngle = sa.getFirst();
        // Mean edge spacing, used only as findSector's first guess. Edges 255, 265, 275 and 285
        // give (285 - 255) / 3 = 10. The list is kept as passed, not copied.
        angleStep = (sa.getLast() - startAngle) / (sa.size() - 1);
        angles = sa;
    }

    public SectorGrid(List<Float> sa, Me70Configuration parent) {
        this(sa, parent.getSource().getObjectId());
        for (var refb : parent.getRefBeams()) {
            var ph = parent.getPhase(refb);
            // Adding one turns the zero-based channel into the one-based index used by getAngle,
            // so channel 21 becomes 22.
            phaseMap.put(refb.getChannel() + 1, ph);
        }
        this.parent = parent;
    }

    public Set<Integer> getPhaseIndices() {
        return phaseMap.keySet();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getLastAngle() {
        return angles.getLast();
    }

    public List<Float> getAngles() {
        return angles;
    }

    /**
     * A phase index returns the reference beam angle. Any other index returns the sector midpoint,
     * so sector 2 of edges 255, 265 and 275 gives 270.
     */
    public float getAngle(int indx) {
        if (phaseMap.containsKey(indx)) {
            return phaseMap.get(indx);
        }
        return (angles.get(indx - 1) + angles.get(indx)) / 2;
    }

    public float getLowerEdge(int indx) {
        return angles.get(indx - 1);
    }

    public float getUpperEdge(int indx) {
        return angles.get(indx);
    }

    public float getWidth(int indx) {
        return getUpperEdge(indx) - getLowerEdge(indx);
    }

    /**
     * Brings any angle into [0, 360): -30 becomes 330 and 400 becomes 40.
     */
    private static float wrapAngle(float f) {
      while (f<0) {
        f += 360;
      }
      return f%360;
    }

    // Return the one-indexed sector for the given angle
    public int findSector(float v) {
        v = wrapAngle(v);
        // First guess from uniform spacing. With start 255 and step 10, the angle 268 gives (268 -
        // 255) / 10 = 1.3, truncated to 1, which is sector 2.
        int ch = (int) ((v - startAngle) / angleStep);
        if (ch >= 0 && ch < angles.size()) {
            // A guess equal to the last edge index is pulled back to the last sector, so ch + 1
            // stays a valid edge.
            ch = Math.clamp(ch, 0, angles.size() - 2);
            float lower = angles.get(ch);
            float upper = angles.get(ch + 1);

            if (v >= lower && v < upper) {
                return ch + 1;
            } else if (v == upper) {
                // An angle exactly on the upper edge goes to the next sector, capped at the last
                // one.
                return Math.min(ch + 2, angles.size() - 1);
            } else if (v < lower) {
                int bisIndx = BinarySearch.search(angles.subList(0, ch + 1), v, Float::doubleValue);
                return bisIndx > 0 ? bisIndx + 1 : -bisIndx - 1;
            } else if (v > upper) {
                int bisIndx = BinarySearch.search(angles.subList(ch + 1, angles.size()), v, Float::doubleValue);
                return bisIndx > 0 ? (ch + bisIndx + 1) : ch - bisIndx;
            }
            return -1;
        }
        // A guess outside the edge list is returned as ch + 1 without checking. With start 255 and
        // step 10, the angle 200 gives (int) -5.5 + 1 = -4.
        return ch + 1;
    }

    public int getSectorCount() {
        return angles.size() - 1;
    }

    @Override
    public List<Datagram> getSourceConfigs() {
        return parent != null
                ? List.of(parent.getSource())
                : List.of();
    }

    @Override
    public AngularGrid copy() {
        // With a parent, the copy recomputes its phases from the configuration. Without one, it
        // keeps this grid's id and has no phases. Either way the edge list is shared with the
        // copy.
        return parent != null ? new SectorGrid(angles, parent)
                : new SectorGrid(angles, getId());
    }

}
