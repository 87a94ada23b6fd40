/*
 * Collects one sample's weighted values per category key, together with a count of added values
 * and their running sum.
 */
package no.torteno.promus.lsss.scatter;

import java.util.HashMap;
import java.util.Map;

class SampleAccumulator
{

    final int index;
    final double weight;
    // Number of values added to this sample
    int count;
    float sumValue;
    float total;
    // Summed values per category
    final Map<Integer, Double> valuesByKey = new HashMap<>();

    SampleAccumulator(int ix, double number)
    {
        index = ix;
        weight = number;
    }

    /**
     * An empty sample returns 0 instead of dividing by zero. The add method never updates total.
     */
    final float getAverage()
    {
        return count == 0 ? 0 : total / count;
    }

    /**
     * The first add for a key stores the factor, and later adds sum onto it, so adds of 0.2 then
     * 0.3 give 0.5.
     */
    final void add(int type, double factor, float value)
    {
        Double existing = valuesByKey.get(type);
        if (existing == null)
        {
            valuesByKey.put(type, factor);
        }
        else
        {
            valuesByKey.put(type, existing + factor);
        }
        count++;
        sumValue += value;
    }
}
