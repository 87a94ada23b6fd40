/*
 * Works out, for one ping, the range, horizontal-angle, vertical-angle and depth limits that its
 * sonar fan covers, clipped to the grid configuration's limits. average then combines per-ping
 * summaries into one by widening every limit and averaging transducer depth. create returns the
 * shared EMPTY sentinel when the ping lacks an EchoConfiguration or a depth range.
 */
package no.torteno.promus.lsss.engine.database.summary;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.sonar.util.BeamRange;

public class IntervalSummary {

   /**
    * average skips entries by equals, which is not overridden here, so only this exact instance is
    * skipped.
    */
   private static final IntervalSummary EMPTY = new EmptyIntervalSummary();
   float minRange, maxRange, minAngle, maxAngle, minBearing, maxBearing, minDepth, maxDepth;
   float transducerDepth;

   static IntervalSummary create(Ping ping, PromusGridConf conf, PromusMiscConf miscConf) {
      // A ping with no setup, or with a setup that has no EchoConfiguration component, maps to
      // EMPTY.
      EchoConfiguration beamSetting = ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
      if (beamSetting == null) {
         return EMPTY;
      }
      if (ping.getDepthRange() == null) {
         return EMPTY;
      }

      IntervalSummary intervalSummary = new IntervalSummary();
      // Range is the overlap of the configured range limit and the ping's depth range. For
      // example, limit 10..300 and ping 0..250 give 10..250.
      intervalSummary.minRange = Math.max(conf.rangeLimit.toRange().lo, ping.getDepthRange().lower.floatValue());
      intervalSummary.maxRange = Math.min(conf.rangeLimit.toRange().hi, ping.getDepthRange().upper.floatValue());
      // Math.toDegrees takes the opening angle in radians. Example: 180° over 64 sectors gives
      // 2.8125° per bin.
      final float beamAngle = (float) Math.toDegrees(beamSetting.getHorizontalOpeningAngle());
      float degreesPerBin = beamAngle / beamSetting.getSectorSize();
      // Adds 180 to the orientation and wraps it at 360. For example, 270 becomes 90.
      float beamBias = (miscConf.transducerOrientation.getFloat() + 180) % 360;
      int firstBeam = BeamRange.firstHorizontalBeam(ping);
      int lastBeam = BeamRange.lastHorizontalBeam(ping);
      // Beams count from 1, so minAngle is the left edge of the first beam and maxAngle the right
      // edge of the last. With bias 90, a 180° fan and beams 1..64 at 2.8125°, the result is
      // 0..180.
      intervalSummary.minAngle = beamBias - 0.5f * beamAngle + (firstBeam - 1) * degreesPerBin;
      intervalSummary.maxAngle = beamBias - 0.5f * beamAngle + lastBeam * degreesPerBin;

      // Each row covers rangeStep radians, and the two biases are the centre elevations of the
      // first and last rows, moved out by half a step.
      double range = beamSetting.getVerticalOpeningAngle();
      int binCount = beamSetting.getRowCount();
      final double rangeStep = range / binCount;
      double rangeBias = beamSetting.getRowElevationRad(1) + rangeStep * 0.5;
      double rangeBias2 = beamSetting.getRowElevationRad(beamSetting.toIndex(0, binCount - 1)) - rangeStep * 0.5;
      // The first used row is the larger of the fan limit's lower end and the ping's first
      // vertical beam. With 10 rows and first row 3, the candidate is rangeBias2 + 8 steps, capped
      // at rangeBias.
      intervalSummary.maxBearing = (float) Math.toDegrees(Math.min(rangeBias, rangeBias2 + rangeStep * (binCount - Math.max((int) conf.fanLimit
              .toRange().lo, BeamRange.firstVerticalBeam(ping)) + 1)));
      // The last used row is the smaller of the fan limit's upper end and the ping's last vertical
      // beam. With 10 rows and last row 10, this gives rangeBias2 + 0 steps.
      intervalSummary.minBearing = (float) Math.toDegrees(Math.max(rangeBias2, rangeBias2 + rangeStep * (binCount - Math.min((int) conf.fanLimit.toRange().hi, BeamRange
              .lastVerticalBeam(ping)))));

      //Set the minDepth and maxDepth to the limits of depth limit
      intervalSummary.minDepth = conf.depthLimit.toRange().lo;
      intervalSummary.maxDepth = conf.depthLimit.toRange().hi;
      //Narrow the limits using the sensor values of the ping (its transducer depth), when present
      ChannelData firstChannel = ping.getFirstChannelData();
      if (firstChannel != null) {
         float transShip = firstChannel.getTransducerDepth();
         // Implied depth is the transducer depth minus range × cos(minBearing), at both range
         // ends. With transducer 5, a minBearing of 60° and range 10..100, this gives 0 and -45.
         // The smaller value, -45, raises minDepth only if it is above the configured lower limit.
         float minImplicitleLimit = Math.min(transShip - intervalSummary.minRange * (float) Math.cos(Math.toRadians(intervalSummary.minBearing)), transShip
                 - intervalSummary.maxRange * (float) Math.cos(Math.toRadians(intervalSummary.minBearing)));
         intervalSummary.minDepth = Math.max(intervalSummary.minDepth, minImplicitleLimit);
         // The far end of the fan at maxBearing can only lower the configured maximum depth, never
         // raise it.
         float maxImplicitleLimit = transShip - intervalSummary.maxRange * (float) Math.cos(Math.toRadians(intervalSummary.maxBearing));
         intervalSummary.maxDepth = Math.min(intervalSummary.maxDepth, maxImplicitleLimit);

         // The transducer depth stays 0 when the ping has no sensor values.
         intervalSummary.transducerDepth = firstChannel.getTransducerDepth();
      }

      return intervalSummary;
   }

   /**
    * Widens each limit in place to cover both summaries. Transducer depths are summed here, and
    * average divides them.
    */
   private void mergeFrom(IntervalSummary intervalSummary) {
      this.minRange = Math.min(this.minRange, intervalSummary.minRange);
      this.maxRange = Math.max(this.maxRange, intervalSummary.maxRange);
      this.minAngle = Math.min(this.minAngle, intervalSummary.minAngle);
      this.maxAngle = Math.max(this.maxAngle, intervalSummary.maxAngle);
      this.minBearing = Math.min(this.minBearing, intervalSummary.minBearing);
      this.maxBearing = Math.max(this.maxBearing, intervalSummary.maxBearing);
      this.minDepth = Math.min(this.minDepth, intervalSummary.minDepth);
      this.maxDepth = Math.max(this.maxDepth, intervalSummary.maxDepth);
      this.transducerDepth += intervalSummary.transducerDepth;
   }

   /**
    * The first non-empty entry is changed in place and returned. Example: depths 10..50 and 20..80
    * with transducer depths 4 and 6 give 10..80 and 5. An empty list, or one holding only EMPTY,
    * returns EMPTY.
    */
   static IntervalSummary average(List<IntervalSummary> intervalSummaries) {
      if (intervalSummaries.isEmpty()) {
         return EMPTY;
      }
      IntervalSummary result = null;
      int count = 0;
      for (IntervalSummary is : intervalSummaries) {
         if (is.equals(EMPTY)) {
            continue;
         }
         if (result == null) {
            result = is;
         } else {
            result.mergeFrom(is);
         }
         ++count;
      }

      if (count == 0) {
         return EMPTY;
      }

      // Extremes are combined by min and max; only transducerDepth is averaged, over the merged count.
      result.transducerDepth /= count;

      return result;
   }

   boolean isEmpty() {
      // Overridden by EmptyIntervalSummary.
      return false;
   }

   /** The range limits (m). */
   public float getRangeMin() {
      return minRange;
   }

   public float getRangeMax() {
      return maxRange;
   }

   /** The depth limits (m). */
   public float getDepthMin() {
      return minDepth;
   }

   public float getDepthMax() {
      return maxDepth;
   }

   /** The vertical angle limits (degrees). */
   public float getPhiMin() {
      return minBearing;
   }

   public float getPhiMax() {
      return maxBearing;
   }

   /** The horizontal angle limits (degrees). */
   public float getThetaMin() {
      return minAngle;
   }

   public float getThetaMax() {
      return maxAngle;
   }

   public float getTransducerDepth() {
      return transducerDepth;
   }

}
