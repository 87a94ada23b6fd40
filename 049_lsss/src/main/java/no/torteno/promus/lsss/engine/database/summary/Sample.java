/*
 * Collects weighted values per key for one channel, along with a hit count, a summed distance and
 * a total. getAverage divides total by hits and returns 0 when there are no hits.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.HashMap;
import java.util.Map;

final class Sample {

   final int channel;
   final double weight;
   int hits;
   double magnitude;
   double total;
   final Map<Integer, Double> valuesByKey = new HashMap<>();

   Sample(int channel, double weight) {
      this.channel = channel;
      this.weight = weight;
   }

   double getAverage() {
      return hits == 0 ? 0.0 : total / hits;
   }

   void addValue(int targetStrength, double weight, float distance) {
      // Weights at the same key are summed. Each call also counts one hit and adds its distance to
      // magnitude.
      valuesByKey.merge(targetStrength, weight, Double::sum);
      ++hits;
      magnitude += distance;
   }

}
