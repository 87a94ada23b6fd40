package no.torteno.prombe.lsss.angle;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.beams.SectorGrid;

import org.jetbrains.annotations.Nullable;

/**
 * One snapshot of the display, built fully before it is published. ping stays null when there is
 * no current ping or it lacks a SectorGrid.
 */
final class PingState {
  boolean hasPrevious;
  boolean hasNext;
  @Nullable Ping ping;
  PingGeometry geometry = PingGeometry.empty();
  SectorGrid sectorGrid = new SectorGrid();
}
