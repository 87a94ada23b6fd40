package no.torteno.promus.lsss.scatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for weighted sample density, storing the density weighted for data
 * sample count, along with the number of affected samples and (unweighted)
 * total value.
 */
class CellStatistics
{

    // Total number of values added by the accumulated samples
    int count;
    // Aggregated value summed up in this intersection
    float sumValues;
    // Sum of the indices of the accumulated samples
    int pingTotal;
    // Sum of the weights of the accumulated samples
    double weightSum;
    // Currently weighted values stored per category
    final Map<Integer, Double> valuesByKey = new HashMap<>();
    // Scaling factor to apply uniformly across all values of this cell
    private float scale;
    /**
     * Sum of the averages of the accumulated samples
     */
    private float sumAverages;
    /**
     * Number of accumulated samples
     */
    private int updates;

    final int getCount()
    {
        return count;
    }

    /**
     * The mean is truncated to an int, and 0 is returned when nothing has been added.
     */
    final int getMean()
    {
        return count == 0 ? 0 : (int) (sumValues / count);
    }

    final int getCellCount()
    {
        return updates;
    }

    /**
     * This uses float division by updates, so before any accumulate call it gives NaN.
     */
    final float getAverage()
    {
        return sumAverages / updates;
    }

    /**
     * A new map is returned on each call. The scale starts at 0, so setScale must be called first,
     * or the values divide by zero.
     */
    final Map<Integer, Double> getScaledValues()
    {
        Map<Integer, Double> results = new HashMap<>();
        for (Map.Entry<Integer, Double> value : valuesByKey.entrySet())
        {
            results.put(value.getKey(), value.getValue() / scale);
        }
        return results;
    }

    final void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * The sample's per-category sums are turned into per-index values and weighted by the
     * dimension, and the counters are then merged.
     */
    final void accumulate(SampleAccumulator source, double dimension)
    {
        final double laID = dimension;
        for (Map.Entry<Integer, Double> component : source.valuesByKey.entrySet())
        {
            Double densityTotal = valuesByKey.get(component.getKey());
            if (densityTotal == null)
            {
                densityTotal = (double) 0;
            }
            // Add the category value, divided by the sample index and scaled
            // by the given dimension
            valuesByKey.put(component.getKey(), densityTotal + laID * (component.getValue() / source.index));
        }
        sumAverages += source.getAverage();
        updates++;
        count += source.count;
        pingTotal += source.index;
        weightSum += source.weight;
        sumValues += source.sumValue;
    }

}
