/*
 * Maps sonar samples to integer cells of a range, theta and phi grid, all counted from 1.
 * sampleStats computes one beam's per-range-cell counts and volumes once, then adds them into each
 * beam's theta and phi cell, because every beam shares the same range samples. rangeIndices walks
 * a beam's stored samples and groups consecutive ones with the same range cell into spans.
 * thetaIndex and phiIndex use the configuration's column or row when native cells are requested or
 * the step is not positive; otherwise they bin the beam's angle.
 */
package no.torteno.promus.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.engine.database.summary.IntervalSummary;
import no.torteno.promus.lsss.engine.database.summary.SortKey;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;

/**
 * The scatter grid's cells: a sample's range cell, a beam's horizontal (theta) and vertical (phi) cell, counted from
 * 1 (0 stands for the sums over a coordinate), and the samples of the sonar's volume in each cell.
 */
public final class ScatterMath {

    private ScatterMath() {
    }

    /**
     * The samples of every beam within the range limits, per cell, with their volume (range squared times the
     * sample distance and the beam's angular steps).
     */
    public static Map<SortKey, SampleStats> sampleStats(IntervalSummary bounds, EchoConfiguration source, float sampleDistance,
            float rangeDelta, boolean nativeRange, float thetaDelta, boolean nativeTheta, float phiDelta, boolean nativePhi) {
        final Map<SortKey, SampleStats> result = new HashMap<>();
        // With no positive sample distance no sample can be placed, so the map is returned empty.
        if (sampleDistance <= 0) {
            return result;
        }
        // Native range cells are one sample long; otherwise cells are rangeDelta long, and a
        // non-positive size puts everything in cell 1 (see rangeIndex).
        final float cell = nativeRange ? sampleDistance : rangeDelta;
        // Product of the row and column steps, both taken as absolute values so that a negative
        // step still gives a positive volume.
        final double angles = Math.abs(source.getRowStepDeg()) * Math.abs(source.getColumnStepDeg());
        // One beam's samples per range cell; every beam has the same.
        final Map<Integer, SampleStats> cells = new HashMap<>();
        // Starts at the first sample at or beyond the minimum range: with sampleDistance 1 and
        // rangeMin 2.5, i starts at 3 and runs while i stays within rangeMax. A sample at range 10
        // then adds 10·10·1·angles to its cell.
        for (int i = (int) Math.ceil(bounds.getRangeMin() / sampleDistance); i * sampleDistance <= bounds.getRangeMax(); i++) {
            final float range = i * sampleDistance;
            cells.computeIfAbsent(rangeIndex(range, bounds.getRangeMin(), cell), _ -> new SampleStats())
                    .add((float) (range * range * sampleDistance * angles));
        }
        // Beams run from 1 to the configuration's sample count, and beams that share a theta and
        // phi cell add into the same result entries.
        for (int beam = 1; beam <= source.getSampleCount(); beam++) {
            final int theta = thetaIndex(beam, source, thetaDelta, nativeTheta);
            final int phi = phiIndex(beam, source, phiDelta, nativePhi);
            for (Map.Entry<Integer, SampleStats> entry : cells.entrySet()) {
                final SampleStats stats = result.computeIfAbsent(new SortKey(entry.getKey(), theta, phi), _ -> new SampleStats());
                stats.count += entry.getValue().count;
                stats.weight += entry.getValue().weight;
            }
        }
        return result;
    }

    /**
     * The stored samples (start included, end excluded) of each range cell; a sample's range counts the samples
     * before the first stored one. Samples nearer than the minimum range are in no cell.
     */
    public static Map<Range2<Integer>, Integer> rangeIndices(float rangeDelta, boolean nativeRange, float sampleDistance,
            int firstSample, int sampleCount, float rangeMin) {
        final Map<Range2<Integer>, Integer> result = new LinkedHashMap<>();
        final float cell = nativeRange ? sampleDistance : rangeDelta;
        int start = -1;
        int current = 0;
        for (int i = 0; i < sampleCount; i++) {
            final float range = (i + firstSample) * sampleDistance;
            // Samples nearer than rangeMin get index 0, which the current > 0 checks keep out of
            // the result.
            final int index = range < rangeMin ? 0 : rangeIndex(range, rangeMin, cell);
            // A new span starts whenever the cell changes. For example, with firstSample 0,
            // distance 1, rangeMin 2, cell 2 and 6 samples, samples 0 to 1 get 0, 2 to 3 get cell
            // 1 and 4 to 5 get cell 2, giving [2,4)→1 and [4,6)→2.
            if (index != current) {
                if (current > 0) {
                    result.put(new Span<>(start, i), current);
                }
                start = i;
                current = index;
            }
        }
        // Closes the last span at sampleCount, because the loop stores a span only when the cell
        // changes.
        if (current > 0) {
            result.put(new Span<>(start, sampleCount), current);
        }
        return result;
    }

    /** The horizontal cell of a beam (base 1): its column, or its angle in steps of the given size. */
    public static int thetaIndex(int beam, EchoConfiguration source, float thetaDelta, boolean nativeTheta) {
        final int column = source.columnOf(beam) + 1;
        if (nativeTheta || thetaDelta <= 0) {
            return column;
        }
        // Shifting by π makes angles from −π upward give non-negative bins; an angle of 0 with a
        // step of π/4 gives floor(4)+1 = 5.
        return (int) Math.floor((source.getRowAngleRad(column) + Math.PI) / thetaDelta) + 1;
    }

    /**
     * The vertical cell of a beam (base 1): its fan, or its angle off the vertical in steps of the given size, 0 up
     * (as the reports read it: 90 degrees is horizontal, 180 straight down).
     */
    public static int phiIndex(int beam, EchoConfiguration source, float phiDelta, boolean nativePhi) {
        if (nativePhi || phiDelta <= 0) {
            return source.rowOf(beam) + 1;
        }
        // Bins the elevation from 0: π/2 with a step of π/8 gives floor(4)+1 = 5.
        return (int) Math.floor(source.getRowElevationRad(beam) / phiDelta) + 1;
    }

    /**
     * Returns a range's cell counted from the minimum, base 1; a non-positive cell size sends
     * every range to cell 1 and so never divides by it.
     */
    private static int rangeIndex(float range, float rangeMin, float cell) {
        return cell <= 0 ? 1 : (int) Math.floor((range - rangeMin) / cell) + 1;
    }
}
