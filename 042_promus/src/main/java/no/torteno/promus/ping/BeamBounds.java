package no.torteno.promus.ping;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * <p>Holds a simple description of the bounds for a single beam in terms of
 * range, bearing, angle and level.</p>
 */
public class BeamBounds {

  // Range and bearing
  private float minRange, maxRange;
  private float minBearing, maxBearing;
  private float minAngle, maxAngle;
  private float minLevel, maxLevel;
  private float weight;

  BeamBounds() {
  }

  public float getMinRange() {
    return minRange;
  }

  public float getMaxRange() {
    return maxRange;
  }

  public float getMinBearing() {
    return minBearing;
  }

  public float getMaxBearing() {
    return maxBearing;
  }

  public float getMinAngle() {
    return minAngle;
  }

  public float getMaxAngle() {
    return maxAngle;
  }

  public float getMinLevel() {
    return minLevel;
  }

  public float getMaxLevel() {
    return maxLevel;
  }

  public float getWeight() {
    return weight;
  }

  /**
   * Shared instance for missing data. mergeAll compares against this instance.
   */
  private static final BeamBounds EMPTY = new EmptyBounds();

  /**
   * Compute the bounds for the given ping, min and max sample indices and
   * beam bearing.
   *
   * @param ping            A received echo sounder ping
   * @param firstReturn     The first return
   * @param lastReturn      The last return
   * @param firstSample     The first shown sample index
   * @param lastSample      The last shown sample index
   * @param seabedDepth     The current average seabed depth
   * @param surfaceDepth    The current average surface depth
   * @param beamBearing     The bearing direction of the beam
   * @return The beam bounds
   */
  public static BeamBounds create(Ping ping, float firstReturn, float lastReturn,
                                  int firstSample, int lastSample,
                                  float seabedDepth, float surfaceDepth, float beamBearing) {
    // Empty bounds result when the header has no EchoConfiguration or the ping has no range
    // information.
    EchoConfiguration echoConfiguration = ping.getSetup().getComponent(EchoConfiguration.class);
    if (echoConfiguration == null) {
      return EMPTY;
    }
    if (PingUtils.hasRange(ping)) {
      float firstSampleMeters = PingUtils.getFirstSampleRange(ping);
      float lastSampleMeters = PingUtils.getLastSampleRange(ping);
      BeamBounds result = new BeamBounds();
      // Range is the overlap of the return window and the recorded samples. Without overlap, min
      // ends up above max.
      result.minRange = Math.max(firstReturn, firstSampleMeters);
      result.maxRange = Math.min(lastReturn, lastSampleMeters);

      float beamAngleDegrees = (float)Math.toDegrees(echoConfiguration.getStepRad());
      // Angle per channel. Example: a 12-degree step over a sector of 8 gives 1.5 degrees.
      float halfBeamAngleDegrees = beamAngleDegrees/echoConfiguration.getSectorSize();
      // Turned by 180 degrees. Java's % keeps the sign, so bearings below -180 stay negative.
      float midAngle = (beamBearing+180) % 360;
      int firstChannel = SceneGeometry.firstRowIndex(ping);
      int lastChannel = SceneGeometry.lastRowIndex(ping);
      // The span runs from the sector's left edge, half the step before midAngle, across channels
      // firstChannel to lastChannel (1-based).
      result.minBearing = midAngle-0.5f*beamAngleDegrees + (firstChannel-1)*halfBeamAngleDegrees;
      result.maxBearing = midAngle-0.5f*beamAngleDegrees + lastChannel*halfBeamAngleDegrees;
      double angleRange = echoConfiguration.getRangeRad();
      int maxAngleSteps = echoConfiguration.getRowCount();
      // Elevation is split into getRowCount equal steps. firstAngle and lastAngle are the first
      // and last row elevations shifted by half a step.
      double angleStep = angleRange/maxAngleSteps;
      double firstAngle = echoConfiguration.getRowElevationRad(1)+0.5*angleStep;
      double lastAngle = echoConfiguration.getRowElevationRad(echoConfiguration.toIndex(0,maxAngleSteps-1))-0.5*angleStep;
      // maxAngle never exceeds firstAngle and minAngle never drops below lastAngle, whatever
      // sample window is passed.
      result.maxAngle = (float)Math.toDegrees(
          Math.min(
              firstAngle,
              lastAngle+angleStep*(
                  maxAngleSteps - Math.max(
                      firstSample,
                      SceneGeometry.firstColumnIndex(ping)
                  ) + 1
              )
          )
      );
      result.minAngle = (float)Math.toDegrees(
          Math.max(
              lastAngle,
              lastAngle+angleStep*(
                  maxAngleSteps-Math.min(
                      lastSample,
                      SceneGeometry.lastColumnIndex(ping)
                  )
              )
          )
      );

      result.minLevel = seabedDepth;
      result.maxLevel = surfaceDepth;

      ChannelData beam = ping.getFirstChannelData();
      // Without a main channel, the levels stay at the seabed and surface depths and the weight
      // stays zero.
      if (beam != null) {
        float depth = beam.getTransducerDepth();
        // Depth minus each range end projected with cos(minAngle); the smaller one can raise
        // minLevel.
        float depthHigh = Math.min(
            depth-(result.minRange*(float)Math.cos(Math.toRadians(result.minAngle))),
            depth-(result.maxRange*(float)Math.cos(Math.toRadians(result.minAngle)))
        );
        result.minLevel = Math.max(result.minLevel, depthHigh);
        float depthLow = depth-(result.maxRange*(float)Math.cos(Math.toRadians(result.maxAngle)));
        result.maxLevel = Math.min(result.maxLevel, depthLow);
        // mergeAll averages this per-beam depth.
        result.weight = beam.getTransducerDepth();
      }

      return result;
    }
    return EMPTY;
  }

  /**
   * Merge another bounds with this one.
   * @param other The rhs object in the merge.
   */
  private void merge(BeamBounds other) {
    // Widens every limit to cover both bounds. Weights are summed, and mergeAll divides the sum
    // afterwards.
    minRange = Math.min(minRange, other.minRange);
    maxRange = Math.max(maxRange, other.maxRange);
    minBearing = Math.min(minBearing, other.minBearing);
    maxBearing = Math.max(maxBearing, other.maxBearing);
    minAngle = Math.min(minAngle, other.minAngle);
    maxAngle = Math.max(maxAngle, other.maxAngle);
    minLevel = Math.min(minLevel, other.minLevel);
    maxLevel = Math.max(maxLevel, other.maxLevel);
    weight += other.weight;
  }

  /**
   * Compute the average bounds for the given list of bounds
   * @param bounds A list of bounds
   * @return The average bound
   */
  public static BeamBounds mergeAll(List<BeamBounds> bounds) {
    // An empty list, or no non-empty bounds counted, yields the shared empty bounds.
    if (bounds.isEmpty())
      return EMPTY;
    BeamBounds result = null;
    int n = 0;
    for (BeamBounds bound : bounds) {
      if (!bound.equals(EMPTY)) {
        if (result == null)
          result = bound;
        else
          result.merge(bound);
        ++n;
      }
    }
    if (n == 0)
      return EMPTY;
    else
      result.weight /= n;
    return result;
  }

  /**
   * Ordinary bounds are never empty; only EmptyBounds answers true.
   */
  public boolean isEmpty() {
    return false;
  }
}
