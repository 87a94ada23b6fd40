/*
 * Sums values by depth index for one grid cell, either straight into the depth sums or into
 * per-ping arrays keyed by ping that later fold into the depth sums. toSummary turns each
 * category's depth sum into a rounded fraction of total.
 */
package no.privenix.plugin.computation.modules.jsonexport;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.MathUtils;
import no.privenix.plugin.computation.modules.jsonexport.model.CellSummary;

import org.jspecify.annotations.Nullable;

final class CellAccumulator {

	final PingComputation computation;

	private final double[] depthSums;

	double total = 0.0;

	private final Map<Integer, double[]> pingSums;

	private final float startDepth;

	CellAccumulator(PingComputation computation, float surfaceDepth) {
		this.computation = Objects.requireNonNull(computation);
		// Arrays have maxDepth + 1 slots, so depth indexes 0 to maxDepth inclusive are valid and
		// any larger depth throws.
		this.depthSums = new double[computation.maxDepth + 1];
		this.pingSums = new HashMap<>();
		this.startDepth = surfaceDepth;
	}

	final void add(@Nullable Integer ping, int depth, double value) {
		var dest = (ping != null ? sumsFor(ping) : this.depthSums);
		dest[depth] += value;
	}

	private double[] sumsFor(Integer ping) {
		var result = this.pingSums.get(ping);
		if (result == null) {
			result = new double[this.computation.maxDepth + 1];
			this.pingSums.put(ping, result);
			// The first value for a new ping also registers this accumulator in the computation's
			// accumulatorsByDepth map under that ping key.
			this.computation.accumulatorsByDepth.put(ping, this);
		}
		return result;
	}

	final void collapsePing(int surface, int depth) {
		// Removes the per-ping array for the given key and adds all its slots to the single depth
		// slot given.
		this.depthSums[depth] += ArrayMath.sum(this.pingSums.remove(surface));
	}

	// push per-ping data into depth cell
	private void mergeSums(int surface) {
		ArrayMath.add(depthSums, this.pingSums.remove(surface));
	}

	final Optional<CellSummary> toSummary() {
		var result = new CellSummary();
		result.startDepth = this.startDepth;

		this.computation.categories.getCategories().forEach(category -> {
			// With a zero total every category is skipped, so the map stays empty and the method
			// returns Optional.empty.
			if (this.total == 0) {
				return;
			}
			// For example, a depth sum of 1.0 with a total of 4.0 gives 0.25 before rounding; a
			// share that rounds to zero is left out.
			var value = MathUtils.round(this.depthSums[category.getNumber()] / this.total, 100.0);
			if (value == 0) {
				return;
			}
			result.sa.put(category.getName(), (float) value);
		});

		return result.sa.isEmpty() ? Optional.empty() : Optional.of(result);
	}

}
