/*
 * Offers a sample to each distributor in list order and stops at the first whose selector takes
 * the index. If none takes it, the sample is left unchanged.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.List;

final class DistributorChain {

   private final List<WeightedDistributor> distributors;

   DistributorChain(List<WeightedDistributor> distributors) {
      this.distributors = distributors;
   }

   void distribute(Sample sample, double deviation, int sampleIdx, float v) {
      for (WeightedDistributor d : distributors) {
         if (d.distribute(sample, deviation, sampleIdx, v)) {
            break;
         }
      }
   }

}
