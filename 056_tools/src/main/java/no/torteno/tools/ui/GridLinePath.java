/*
 * Collects horizontal and vertical line segments, keeping one SortedRangeSet per fixed coordinate,
 * and emits every stored range as a separate moveTo/lineTo subpath of a single Path2D. addQuad
 * records the four edges of an axis-aligned box through the same per-line sets.
 */
package no.torteno.tools.ui;

import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;

import no.torteno.tools.range.SortedRangeSet;

// Builds a Path2D from collected horizontal and vertical line segments.
public class GridLinePath {

    // Keys are Y coordinates, values are ranges of X coordinates.
    private final Map<Integer, no.torteno.tools.range.RangeSet<Integer>> horizontalSegments = new HashMap<>();

    // Keys are X coordinates, values are ranges of Y coordinates.
    private final Map<Integer, no.torteno.tools.range.RangeSet<Integer>> verticalSegments = new HashMap<>();


    /**
     * Adds both horizontal edges and then both vertical edges; for example, (0,0,10,5) adds x
     * 0..10 at y=0 and y=5, and y 0..5 at x=0 and x=10.
     */
    public void addQuad(Integer x1, Integer y1, Integer x2, Integer y2) {
        addHorizontalSegment(x1, x2, y1);
        addHorizontalSegment(x1, x2, y2);
        addVerticalSegment(x1, y1, y2);
        addVerticalSegment(x2, y1, y2);
    }

    public void addHorizontalSegment(Integer x1, Integer x2, Integer y) {
        segmentsFor(horizontalSegments, y)
                .addBounds(x1, x2);
    }

    public void addVerticalSegment(Integer x, Integer y1, Integer y2) {
        segmentsFor(verticalSegments, x)
                .addBounds(y1, y2);
    }

    /**
     * Creates and stores an empty set the first time a coordinate is seen, so later segments on
     * the same line go into the same set.
     */
    private static no.torteno.tools.range.RangeSet<Integer> segmentsFor(Map<Integer, no.torteno.tools.range.RangeSet<Integer>> map, Integer key) {
        no.torteno.tools.range.RangeSet<Integer> ranges = map.get(key);
        if (ranges == null) {
            ranges = new SortedRangeSet<>();
            map.put(key, ranges);
        }
        return ranges;
    }

    /**
     * Each range becomes its own open subpath, so stroke joins are never drawn between segments.
     * HashMap iteration emits the lines in no fixed order, and coordinates are stored as floats.
     */
    public Path2D toPath() {
        Path2D path2D = new Path2D.Float();
        horizontalSegments.forEach(
                (y, segments) -> segments.forEachBounds((x1, x2) -> {
                    path2D.moveTo(x1, y);
                    path2D.lineTo(x2, y);
                })
        );
        verticalSegments.forEach(
                (x, segments) -> segments.forEachBounds((y1, y2) -> {
                    path2D.moveTo(x, y1);
                    path2D.lineTo(x, y2);
                })
        );
        return path2D;
    }
}
