/*
 * Passes one sample value through an ordered list of weighted distributors, so that only the first
 * distributor whose filter accepts the pick applies its weights.
 */
package no.torteno.promus.lsss.scatter;

import java.util.List;

class DistributionChain
{

    private final List<WeightedDistributor> distributors;

    DistributionChain(List<WeightedDistributor> distributors)
    {
        this.distributors = distributors;
    }

    /**
     * If no distributor accepts the pick, the row is left unchanged; an empty list also changes
     * nothing.
     */
    final void distributeAll(SampleAccumulator row, double factor, int pick,
            float value)
    {
        for (WeightedDistributor d : distributors)
        {
            // Stop searching for any distribution once the current sample
            // has been expanded/redistributed
            if (d.distribute(row, factor, pick, value))
            {
                break;
            }
        }
    }

}
