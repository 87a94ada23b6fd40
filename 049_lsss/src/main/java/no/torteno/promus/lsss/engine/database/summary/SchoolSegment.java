/*
 * Holds one ping span's accumulators, keyed by SortKey, together with values derived from the span
 * and the deltas and bounds passed in. ratio is the span's extent on the DISTANCE mapping.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.Map;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.ObservationTime;

final class SchoolSegment {

   private final PingRange span;
   private final Map<SortKey, Accumulator> entries;
   private final double ratio;
   /**
    * A tenth of the normalized time difference between the span's ends, truncated by long
    * division. A difference of 1005 gives 100.
    */
   private final long step;
   private final float rangeDelta;
   private final float pitchDelta;
   private final float rollDelta;
   private final float lowerBound;
   private final float upperBound;

   SchoolSegment(Map<SortKey, Accumulator> entries, PingRange span, float rangeDelta, float pitchDelta, float rollDelta, float lowerBound, float upperBound) {
      // The map is stored as given, so changes made by the caller show through getEntries.
      this.entries = entries;
      this.ratio = PingMapping.DISTANCE.extent(span);
      this.step = (ObservationTime.normalize(span.upper.getTime()) - ObservationTime.normalize(span.lower.getTime())) / 10L;
      this.span = span;
      this.rangeDelta = rangeDelta;
      this.pitchDelta = pitchDelta;
      this.rollDelta = rollDelta;
      this.lowerBound = lowerBound;
      this.upperBound = upperBound;
   }

   Map<SortKey, Accumulator> getEntries() {
      return entries;
   }

   PingRange getSpan() {
      return span;
   }

   double getRatio() {
      return ratio;
   }

   long getStep() {
      return step;
   }

   float getRangeDelta() {
      return rangeDelta;
   }

   float getPitchDelta() {
      // Math.toDegrees treats the stored pitch and roll deltas as radians, while the range delta
      // is returned unchanged.
      return (float) Math.toDegrees(pitchDelta);
   }

   float getRollDelta() {
      return (float) Math.toDegrees(rollDelta);
   }

   float getLowerBound() {
      return lowerBound;
   }

   float getUpperBound() {
      return upperBound;
   }
}
