package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.Ping;

@FunctionalInterface
public interface GrowthFilter
{
  /**
   * Returning true makes the caller skip this location as already part of a school.
   */
  boolean isAlreadyGrown(Ping _ping, PingLocation location);
}
