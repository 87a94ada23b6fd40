/*
 * Holds one ping's span of sample indices with its mask, ping number and angle, and
 * PingStats.addSamples sums values, frequency and angle over the indices the mask includes.
 */
package no.torteno.promus.lsss.grid;

import no.torteno.korona.data.acoustic.model.ping.PingData;
import no.torteno.korona.processing.filter.DistributionFilter;

import no.torteno.tools.query.Query;

/**
 * A range of samples of a ping together with a mask, the ping number and an
 * angle.
 *
 *
 */
public class Sample {

  /**
   * PingStats reads this span as start inclusive and end exclusive, indexing the ping's value
   * array.
   */
  private final Query<Integer> range;
  private final PingData ping;
  private final DistributionFilter mask;
  /**
   * PingStats counts the distinct numbers as its ping count.
   */
  private final long pingNumber;
  private final float angle;

  public Sample(Query<Integer> range, PingData ping, DistributionFilter mask,
          long pingNumber, float angle) {
    this.range = range;
    this.ping = ping;
    this.mask = mask;
    this.pingNumber = pingNumber;
    this.angle = angle;
  }

  public Query<Integer> getRange() {
    return range;
  }

  public PingData getPing() {
    return ping;
  }

  public DistributionFilter getMask() {
    return mask;
  }

  public long getPingNumber() {
    return pingNumber;
  }

  public float getAngle() {
    return angle;
  }

}
