/*
 * Accumulates weighted values for one depth cell, with one slot for each category index from 0 to
 * maxCategoryIndex. Values go straight into depthSums or wait in per-ping arrays until
 * accumulatePing moves them into one bin. toResult divides the sums by totalWeight.
 */
package no.privenix.seat.plugin.gridding;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.tools.y;
import no.privenix.seat.plugin.gridding.output.CellResult;

import org.jetbrains.annotations.Nullable;

class GridCell
{
	private final float startDepth;
	private final double[] depthSums;
	double totalWeight;

	private final Map<Integer, double[]> binsByPing;
	final CategorizationGriddingModule plugin;

	GridCell( CategorizationGriddingModule plugin, float startDepth )
	{
		this.plugin = plugin;
		depthSums = new double[plugin.maxCategoryIndex + 1];
		totalWeight = 0.0;
		binsByPing = new HashMap<>();
		this.startDepth = startDepth;
	}

	final void add(
		@Nullable Integer pingKey,
		int binIndex,
		double weight )
	{
		(pingKey == null ? depthSums : binsFor( pingKey ))[binIndex] += weight;
	}

	/**
	 * The first request for a ping creates its array and registers this cell in plugin.cellsByPing
	 * under that key.
	 */
	private double[] binsFor( Integer pingKey )
	{
		double[] bins = binsByPing.get( pingKey );

		if (bins == null)
		{
			bins = new double[plugin.maxCategoryIndex + 1];
			binsByPing.put( pingKey, bins );
			plugin.cellsByPing.put( pingKey, this );
		}
		return bins;
	}

	// Sums all pending values of the key into the given category
	final void accumulatePing(
		int pingIndex,
		int depthBin )
	{
		depthSums[depthBin] += no.torteno.tools.math.b.a(
			binsByPing.remove( pingIndex ) );
	}

	// Adds the pending values of the key element-wise to the sums
	private void foldPing(int pingIndex )
	{
		no.torteno.tools.math.b.a(
			depthSums,
			binsByPing.remove( pingIndex ) );
	}

	final Optional<CellResult> toResult()
	{
		CellResult result = new CellResult();
		result.startDepth = startDepth;

		plugin.categorization
			.k()
			.forEach( frequency ->
			{
				// totalWeight is not changed in this class; while it is 0, every category is
				// skipped and the result is empty.
				if (totalWeight == 0.0)
				{
					return;
				}

				// For example, depthSums 30.0 with totalWeight 10.0 gives 3.0 before y.b, and zero
				// results are left out.
				double value = y.b(
					(depthSums[frequency.b()] / totalWeight),
					100.0 );

				if (value == 0.0)
				{
					return;
				}

				result.sa.put( frequency.e(), (float) value );
			} );

		return result.sa.isEmpty() ? Optional.empty() :
		    Optional.of( result );
	}
}
