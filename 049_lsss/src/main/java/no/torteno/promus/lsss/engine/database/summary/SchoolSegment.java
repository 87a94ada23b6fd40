package no.torteno.promus.lsss.engine.database.summary;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.ObservationTime;

/**
 * One interval's accumulators together with its bounds. The entries map is kept as passed in, not
 * copied.
 */
final class SchoolSegment {

   private final PingRange settings;
   private final Map<SortKey, Accumulator> entries;
   private final double ratio;
   private final long step;
   private final float minValue;
   private final float minAngle;
   private final float maxAngle;
   private final float lowerBound;
   private final float upperBound;

   SchoolSegment(Map<SortKey, Accumulator> entries, PingRange settings, float minValue, float minAngle, float maxAngle, float lowerBound, float upperBound) {
      this.entries = entries;
      this.ratio = PingMapping.DISTANCE.extent(settings);
      // One tenth of the interval's time span: start 0 and end 1000 give a step of 100.
      this.step = (ObservationTime.normalize(settings.upper.getTime()) - ObservationTime.normalize(settings.lower.getTime())) / 10L;
      this.settings = settings;
      this.minValue = minValue;
      this.minAngle = minAngle;
      this.maxAngle = maxAngle;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
   }

   Map<SortKey, Accumulator> getEntries() {
      return entries;
   }

   PingRange getSettings() {
      return settings;
   }

   double getRatio() {
      return ratio;
   }

   long getStep() {
      return step;
   }

   float getMinValue() {
      return minValue;
   }

   /**
    * Angles are stored in radians and returned in degrees.
    */
   float getMinAngle() {
      return (float) Math.toDegrees(minAngle);
   }

   float getMaxAngle() {
      return (float) Math.toDegrees(maxAngle);
   }

   float getLowerBound() {
      return lowerBound;
   }

   float getUpperBound() {
      return upperBound;
   }
}
