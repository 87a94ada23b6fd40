/*
 * Running totals over Sample objects. add folds each sample's per-key values into weights, after
 * dividing by the sample's channel and multiplying by scale, and sums the sample's other fields.
 * setTotal must be called before getNormalizedWeights, or the quotients use a total of 0.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.HashMap;
import java.util.Map;

final class Accumulator {

   /**
    * count sums the samples' hits, hits sums their channels, sumA sums magnitude, and sumB sums
    * weight.
    */
   int count;
   double sumA;
   int hits;
   double sumB;
   final Map<Integer, Double> weights = new HashMap<>();
   private double total;
   private double sumLength;
   private int samples;

   int getCount() {
      return count;
   }

   double getMean() {
      return count == 0 ? 0.0 : sumA / count;
   }

   int getSamples() {
      return samples;
   }

   double getAverageLength() {
      // With no samples added this is 0.0 / 0, which gives NaN.
      return sumLength / samples;
   }

   Map<Integer, Double> getNormalizedWeights() {
      Map<Integer, Double> weights = new HashMap<>();
      for (Map.Entry<Integer, Double> e : this.weights.entrySet()) {
         weights.put(e.getKey(), e.getValue() / total);
      }
      return weights;
   }

   void setTotal(double total) {
      this.total = total;
   }

   void add(Sample sample, double scale) {
      for (Map.Entry<Integer, Double> e : sample.valuesByKey.entrySet()) {
         Double currentWeight = weights.get(e.getKey());
         if (currentWeight == null) {
            currentWeight = 0d;
         }
         // Example: channel 4, value 2.0 at key 7 and scale 0.5 add 0.5 × 2.0 / 4 = 0.25 to
         // weights[7].
         weights.put(e.getKey(), currentWeight + scale * (e.getValue() / sample.channel));
      }
      sumLength += sample.getAverage();
      ++samples;
      count += sample.hits;
      hits += sample.channel;
      sumB += sample.weight;
      sumA += sample.magnitude;
   }
}
