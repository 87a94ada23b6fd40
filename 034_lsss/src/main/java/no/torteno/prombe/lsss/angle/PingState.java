package no.torteno.prombe.lsss.angle;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.data.beam.angle.AngleIndex;

import org.jetbrains.annotations.Nullable;

/**
 * One snapshot of the display, built fully before it is published. ping stays null when there is
 * no current ping or it lacks an AngleIndex.
 */
final class PingState {
  boolean hasPrevious;
  boolean hasNext;
  @Nullable Ping ping;
  PingGeometry range = PingGeometry.empty();
  AngleIndex school = new AngleIndex();
}
