package no.torteno.promus.lsss.scatter;

import java.util.Map;

import no.torteno.korona.grid.distribution.DistributionFilter;

/**
 * Applies a weight distribution over categories to data samples
 */
class WeightedDistributor
{

    private final DistributionFilter type;
    private final Map<Integer, Float> weights;

    WeightedDistributor(DistributionFilter type, Map<Integer, Float> weights)
    {
        this.type = type;
        this.weights = weights;
    }

    /**
     * Apply the applicable weighting on the provided value in the current sample,
     *  i.e. apply a percentage of this sample datum to every category of the
     *  mapped weight distribution
     * @param sample sample to increment with the weighted amounts
     * @param factor current sample value
     * @param pick key checked against the filter
     * @param value current absolute value
     * @return true if the weighted distribution applied to the sample, false if
     * not weighted
     */
    final boolean distribute(SampleAccumulator sample, double factor, int pick,
            float value)
    {
        // A key the filter rejects leaves the sample unchanged and returns false, so the chain can
        // try the next distributor.
        if (type.accepts(pick))
        {
            for (Map.Entry<Integer, Float> e : weights.entrySet())
            {
                sample.add(e.getKey(), factor * e.getValue(), value);
                // Apply the percentage of this sample to every choice of the
                // weight distribution and log the weight to sample tally
                sample.total += e.getValue() * 100f;
            }
            return true;
        }
        return false;
    }

}
