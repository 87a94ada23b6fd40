package no.torteno.promus.lsss.engine.database.summary;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.lsss.config.PromusGridConf;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.sonar.util.BeamRange;

/**
 * Depth, angle, bearing and value limits taken from one ping, and combined across pings by
 * average.
 */
public class IntervalSummary {

   /**
    * Shared sentinel returned when a ping has no geometry or no range.
    */
   private static final IntervalSummary EMPTY = new EmptyIntervalSummary();
   float minDepth, maxDepth, minAngle, maxAngle, minBearing, maxBearing, minValue, maxValue;
   float totalWeight;

   static IntervalSummary create(Ping ping, PromusGridConf conf, PromusMiscConf miscConf) {
      EchoConfiguration beamSetting = ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
      if (beamSetting == null) {
         return EMPTY;
      }
      if (ping.getDepthRange() == null) {
         return EMPTY;
      }

      IntervalSummary intervalSummary = new IntervalSummary();
      // Depth is clipped to both the configured limit and the ping's range: a limit of 5–100 with
      // a ping of 2–80 gives 5–80.
      intervalSummary.minDepth = Math.max(conf.rangeLimit.toRange().lo, ping.getDepthRange().lower.floatValue());
      intervalSummary.maxDepth = Math.min(conf.rangeLimit.toRange().hi, ping.getDepthRange().upper.floatValue());
      final float beamAngle = (float) Math.toDegrees(beamSetting.getHorizontalOpeningAngle());
      float degreesPerBin = beamAngle / beamSetting.getSectorSize();
      // Turns the orientation by 180 degrees: 90 gives 270, and 270 gives 90.
      float beamBias = (miscConf.transducerOrientation.getFloat() + 180) % 360;
      int firstBeam = BeamRange.firstHorizontalBeam(ping);
      int lastBeam = BeamRange.lastHorizontalBeam(ping);
      // Beams count from 1. With a 60° opening over 30 beams (2° each), bias 0 and beams 1..30,
      // the span is -30 to 30.
      intervalSummary.minAngle = beamBias - 0.5f * beamAngle + (firstBeam - 1) * degreesPerBin;
      intervalSummary.maxAngle = beamBias - 0.5f * beamAngle + lastBeam * degreesPerBin;

      double range = beamSetting.getVerticalOpeningAngle();
      int binCount = beamSetting.getRowCount();
      final double rangeStep = range / binCount;
      double rangeBias = beamSetting.getRowElevationRad(1) + rangeStep * 0.5;
      double rangeBias2 = beamSetting.getRowElevationRad(beamSetting.toIndex(0, binCount - 1)) - rangeStep * 0.5;
      // The bearing span is narrowed by the larger of the fan-limit minimum and the first vertical
      // beam, and by the smaller of the fan-limit maximum and the last vertical beam.
      intervalSummary.maxBearing = (float) Math.toDegrees(Math.min(rangeBias, rangeBias2 + rangeStep * (binCount - Math.max((int) conf.fanLimit
              .toRange().lo, BeamRange.firstVerticalBeam(ping)) + 1)));
      intervalSummary.minBearing = (float) Math.toDegrees(Math.max(rangeBias2, rangeBias2 + rangeStep * (binCount - Math.min((int) conf.fanLimit.toRange().hi, BeamRange
              .lastVerticalBeam(ping)))));

      //Set the minValue and maxValue to the limits of depth limit
      intervalSummary.minValue = conf.depthLimit.toRange().lo;
      intervalSummary.maxValue = conf.depthLimit.toRange().hi;
      //Narrow the limits using the sensor values of the ping (its transducer depth), when present
      ChannelData extValues = ping.getFirstChannelData();
      if (extValues != null) {
         float transShip = extValues.getTransducerDepth();
         // The smaller of the projected values at the near and far depth is used, so the lower
         // limit covers both ends.
         float minImplicitleLimit = Math.min(transShip - intervalSummary.minDepth * (float) Math.cos(Math.toRadians(intervalSummary.minBearing)), transShip
                 - intervalSummary.maxDepth * (float) Math.cos(Math.toRadians(intervalSummary.minBearing)));
         intervalSummary.minValue = Math.max(intervalSummary.minValue, minImplicitleLimit);
         float maxImplicitleLimit = transShip - intervalSummary.maxDepth * (float) Math.cos(Math.toRadians(intervalSummary.maxBearing));
         intervalSummary.maxValue = Math.min(intervalSummary.maxValue, maxImplicitleLimit);

         // The weight is the transducer depth; it stays 0 when the ping has no sensor values.
         intervalSummary.totalWeight = extValues.getTransducerDepth();
      }

      return intervalSummary;
   }

   private void mergeFrom(IntervalSummary intervalSummary) {
      this.minDepth = Math.min(this.minDepth, intervalSummary.minDepth);
      this.maxDepth = Math.max(this.maxDepth, intervalSummary.maxDepth);
      this.minAngle = Math.min(this.minAngle, intervalSummary.minAngle);
      this.maxAngle = Math.max(this.maxAngle, intervalSummary.maxAngle);
      this.minBearing = Math.min(this.minBearing, intervalSummary.minBearing);
      this.maxBearing = Math.max(this.maxBearing, intervalSummary.maxBearing);
      this.minValue = Math.min(this.minValue, intervalSummary.minValue);
      this.maxValue = Math.max(this.maxValue, intervalSummary.maxValue);
      this.totalWeight += intervalSummary.totalWeight;
   }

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

      // Extremes are combined by min and max; only totalWeight is averaged, over the merged count.
      result.totalWeight /= count;

      return result;
   }

   boolean isEmpty() {
      return false;
   }

   /** The range limits (m). */
   public float getRangeMin() {
      return minDepth;
   }

   public float getRangeMax() {
      return maxDepth;
   }

   /** The depth limits (m). */
   public float getDepthMin() {
      return minValue;
   }

   public float getDepthMax() {
      return maxValue;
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
      return totalWeight;
   }

}
