/*
 * If its index set contains the sample index, it adds every weighted key to the sample, scaled by
 * deviation, and raises the sample's total by 100 times that weight. It then returns true.
 * Otherwise it leaves the sample as it is. Each entry adds one hit and v, so two entries add 2v to
 * magnitude.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.Map;

import no.torteno.korona.util.selection.IndexSet;

final class WeightedDistributor {

   private final IndexSet selector;
   private final Map<Integer, Float> weights;

   WeightedDistributor(IndexSet selector, Map<Integer, Float> weights) {
      this.selector = selector;
      this.weights = weights;
   }

   boolean distribute(Sample value, double deviation, int sampleIdx, float v) {
      if (selector.contains(sampleIdx)) {
         for (Map.Entry<Integer, Float> e : weights.entrySet()) {
            value.addValue(e.getKey(), deviation * e.getValue(), v);
            value.total += 100.f * e.getValue();
         }
         return true;
      }
      return false;
   }
}
