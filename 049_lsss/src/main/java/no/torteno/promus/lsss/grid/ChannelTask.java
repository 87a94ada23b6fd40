/*
 * Splits one beam's masked samples into per-cell runs for a voxel fill. compute finds the beam
 * direction and its placed one-metre step, which give the beam's angle from vertical and its depth
 * change per sample. It then walks each masked sample range and groups consecutive samples that
 * fall in the same horizontal cell. Each run inside the tracker's grid becomes a Segment, passed
 * to the shared SchoolVoxelFill.add.
 */
package no.torteno.promus.lsss.grid;

import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.echo.acoustic.beam.ChannelInfo;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.IntRange;

/**
 * Cuts the masked samples of one beam into runs that lie in one grid cell each (by the sample's position along the
 * beam), and hands each run on as a segment of that cell; cells outside the grid are skipped.
 */
final class ChannelTask extends RecursiveAction
{
  private final SchoolVoxelFill context;
  private final Vector3 corner;
  private final Transform where;
  /**
   * Its ranges are flat pairs of start and end sample indices; the same mask is carried in every
   * Segment so the bins can test each sample.
   */
  private final ChannelMask cell;
  private final ChannelInfo location;

  ChannelTask(SchoolVoxelFill _context, Vector3 _corner, Transform _where, ChannelMask _cell, ChannelInfo _location)
  {
    context = _context;
    corner = _corner;
    where = _where;
    cell = _cell;
    location = _location;
  }

  @Override
  protected void compute()
  {
    // Checked only once on entry, so a task that has passed this point always runs to the end.
    if (context.cancel.isCancelled()) {
      return;
    }
    ChannelData echogram = location.getData();
    Vector3 direction = context.echo.pointAt(location.getChannelNumber());
    // One metre along the beam, placed: its vertical drop and horizontal reach give the beam's angle from the
    // vertical and the vertical drop per metre of range.
    Vector3 step = where.transformPoint(direction).subtract(corner);
    float horizontal = (float) Math.hypot(step.getX(), step.getY());
    float drop = -step.getZ();
    // Example: step (3, 4, -5) gives horizontal 5 and drop 5, so angle = atan(1) = π/4. A level
    // beam gives π/2, and a zero step gives 0.
    float angle = drop == 0 ? (horizontal > 0 ? (float) (0.5 * Math.PI) : 0) : (float) Math.atan(horizontal / drop);
    // Range spacing of the first two samples times the drop per metre. Example: drop 0.5 and
    // spacing 0.2 m give 0.1 m of depth per sample.
    float dropPerSample = drop * (echogram.getRangeAt(1) - echogram.getRangeAt(0));
    long pingNumber = echogram.getPing() == null ? 0 : echogram.getPing().getPingNumber();

    int[] ranges = cell.getRanges().toArray();
    for (int i = 0; i + 1 < ranges.length; i += 2) {
      // Clipped to the echogram's sample count, so a mask longer than the ping's data never reads
      // past it.
      int end = Math.min(ranges[i + 1], echogram.getSampleCount());
      int start = ranges[i];
      while (start < end) {
        Cell at = cellOf(position(echogram, direction, start));
        int next = start + 1;
        // Extends the run while samples stay in the starting cell. Example: x cell width 10 and
        // sample x values 8, 9.5, 10.2 give cells 0, 0, 1, so the runs are [s, s+2) and [s+2,
        // s+3).
        while (next < end && at.equals(cellOf(position(echogram, direction, next)))) {
          next++;
        }
        // Cells outside 0..columns-1 or 0..rows-1 (including the -1 that floor gives for slightly
        // negative coordinates) are dropped, but start still moves past them.
        if (at.column() >= 0 && at.column() < context.tracker.columns && at.row() >= 0 && at.row() < context.tracker.rows) {
          // Depth is taken at the run's first sample; z points up, hence the negation.
          float depth = -position(echogram, direction, start).getZ();
          context.add(at, new Segment(pingNumber, new IntRange(start, next), echogram, cell, depth, dropPerSample, angle));
        }
        start = next;
      }
    }
  }

  private Vector3 position(ChannelData echogram, Vector3 direction, int sample)
  {
    // The direction scaled to the sample's range, then placed by the transform.
    return where.transformPoint(direction.scale(echogram.getRangeAt(sample)));
  }

  private Cell cellOf(Vector3 p)
  {
    // Floor rather than a cast, so x = -0.5 with width 10 gives column -1, not 0.
    return new Cell((int) Math.floor(p.getX() / context.voxelSize.getX()), (int) Math.floor(p.getY() / context.voxelSize.getY()));
  }
}
