/*
 * Fork-join task that handles one ping's mask set. It looks up the ping's frame through the shared
 * SchoolVoxelFill context and derives the frame's transform and transformed origin. It then forks
 * one ChannelTask for each beam whose channel mask has cells, and waits for all of them. The task
 * returns without forking when the context's cancel token is cancelled or the frame is missing.
 */
package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveAction;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.echo.acoustic.beam.Beam;
import no.torteno.korona.data.echo.acoustic.beam.ChannelInfo;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.lsss.c.a.render.BeamCalculator;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

final class NodeTask extends RecursiveAction
{
  private final PingMaskSet grid;
  private final BeamCalculator sampler;
  private final SchoolVoxelFill context;

  NodeTask(SchoolVoxelFill _context, PingMaskSet _grid, EchoConfiguration promusData)
  {
    grid = _grid;
    sampler = new BeamCalculator(promusData);
    context = _context;
  }

  @Override
  protected void compute()
  {
    if (context.cancel.isCancelled()) {
      return;
    }

    Ping frame = context.mask.getFrame(grid.getKey());

    if (frame == null) {
      return;
    }

    Transform where = context.tracker.projection.getTransform(frame);
    // The transformed origin is computed once here and shared by every ChannelTask of this ping.
    Vector3 corner = where.transformPoint(Vector3.ORIGIN);

    List<RecursiveAction> tasks = new ArrayList<>();

    for (Beam ping : frame.getBeams()) {
      if (ping == null) {
        continue;
      }

      ChannelInfo location = ping.getChannel();
      ChannelMask cell = grid.channel(location.getChannelNumber());
      // Empty channel masks spawn no task, so a ping with no marked cells passes an empty list to
      // invokeAll.
      if (!cell.isEmpty()) {
        RecursiveAction task = new ChannelTask(context, corner, where, cell, location);
        tasks.add(task);
      }
    }

    invokeAll(tasks);
  }
}
