/*
 * Accumulates per-category values for one grid cell that starts at startDepth, either directly or
 * in per-ping buffers that are later folded into the cell. toResult turns the totals into a Layer
 * of weighted averages. Sum arrays are indexed by category index and sized from the task's
 * maxCategoryIndex.
 */
package no.privenix.seat.gridding;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.ArrayMath;
import no.privenix.seat.korona.model.Layer;

import org.jetbrains.annotations.Nullable;

class CellStatistics {
    private final float startDepth;
    final CategorizationGriddingTask gridding;
    private final double[] cellSums;
    /**
     * Divisor for toResult, set by code outside this class; when it is 0, the cell yields no
     * result.
     */
    double totalWeight;
    /**
     * Temporary map used to hold accumulated values for each ping in the layer.
     * Entries are removed when the ping is closed.
     * Map key is pingIndex
     */
    private final Map<Integer, double[]> pingSums;

    CellStatistics(CategorizationGriddingTask gridding, float startDepth) {
        this.gridding = gridding;
        this.cellSums = new double[gridding.maxCategoryIndex + 1];
        this.totalWeight = 0.0;
        this.pingSums = new HashMap<>();
        this.startDepth = startDepth;
    }

    /**
     * A null ping index adds straight into the cell totals; otherwise the value waits in that
     * ping's buffer.
     */
    final void addValue(@Nullable Integer pingIndex, int category, double value) {
        double[] sums = pingIndex == null ? cellSums : getOrCreateSums(pingIndex);
        sums[category] += value;
    }

    private double[] getOrCreateSums(Integer pingIndex) {
        double[] sums = pingSums.get(pingIndex);
        if (sums == null) {
            sums = new double[gridding.maxCategoryIndex + 1];
            pingSums.put(pingIndex, sums);
            gridding.cellsByPing.put(pingIndex, this);
        }

        return sums;
    }

    /**
     * Needs a buffer created by addValue for this ping, and the whole buffer's total goes to one
     * category; for example, buffer [2, 3, 0] with category 1 adds 5 to cellSums[1].
     */
    final void addPingToCell(int pingIndex, int category) {
        double[] sums = pingSums.remove(pingIndex);
        cellSums[category] += ArrayMath.sum(sums);
    }

    private void addPingToTotal(int pingIndex) {
        double[] sums = pingSums.remove(pingIndex);
        ArrayMath.add(cellSums, sums);
    }

    final Optional<Layer> toResult() {
        Layer result = new Layer();
        result.startDepth = startDepth;

        gridding.categories.getValue().forEach(category -> {
            if (totalWeight == 0.0) {
                return;
            }

            // Each value is divided by totalWeight and then rounded with factor 100. Categories
            // that round to 0 are left out, and an empty map yields Optional.empty.
            double value = MathUtils.round(cellSums[category.getIndex()] / totalWeight, 100.0);
            if (value == 0.0) {
                return;
            }

            result.sa.put(category.getName(), (float) value);
        });

        return result.sa.isEmpty() ? Optional.empty() : Optional.of(result);
    }
}
