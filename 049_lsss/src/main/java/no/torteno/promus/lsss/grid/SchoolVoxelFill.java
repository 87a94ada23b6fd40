/*
 * Builds a grid column for every horizontal cell a school mask touches, using the fork-join pool.
 * compute starts one NodeTask per ping and waits for all of them. Their ChannelTasks call add from
 * pool threads, filling a per-cell queue of segments. After every task has finished, each queue
 * becomes one Column, which takes its segments and is flushed; only columns that end with at least
 * one bin are returned.
 */
package no.torteno.promus.lsss.grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.RecursiveTask;

import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Fills a tracker's columns from a school mask: one NodeTask per ping of the mask, whose channel tasks cut each masked
 * beam into per-cell segments; the columns then take their segments and compute their bins. A cancelled fill gives
 * no columns.
 */
final class SchoolVoxelFill extends RecursiveTask<Map<Cell, Column>>
{
  final CancelToken cancel;
  final SchoolMask mask;
  final Tracker tracker;
  /** The size of one cell in metres: width (x), height (y) and layer thickness (z). */
  final Vector3 voxelSize;
  final EchoConfiguration echo;
  /**
   * Concurrent map and queues, because channel tasks of different pings add segments for the same
   * cell at the same time.
   */
  private final Map<Cell, Queue<Segment>> segments = new ConcurrentHashMap<>();

  SchoolVoxelFill(CancelToken _cancel, SchoolMask _mask, Vector3 _voxelSize, Tracker _tracker)
  {
    cancel = _cancel;
    mask = _mask;
    voxelSize = _voxelSize;
    tracker = _tracker;
    echo = _mask.getSource().getSetup().getComponent(EchoConfiguration.class);
  }

  /** Called by the channel tasks, from any pool thread. */
  void add(Cell _cell, Segment _segment)
  {
    // computeIfAbsent creates each cell's queue exactly once even when two threads reach a new
    // cell together.
    segments.computeIfAbsent(_cell, c -> new ConcurrentLinkedQueue<>()).add(_segment);
  }

  @Override
  protected Map<Cell, Column> compute()
  {
    Map<Cell, Column> result = new HashMap<>();
    // Without an echo configuration in the mask's source setup no beam directions are known, so
    // the fill returns no columns.
    if (echo == null) {
      return result;
    }
    List<NodeTask> tasks = new ArrayList<>();
    for (PingMaskSet ping : mask.getPings()) {
      tasks.add(new NodeTask(this, ping, echo));
    }
    // Blocks until every NodeTask and the tasks it forks are done, so the segment queues are
    // complete before they are read below.
    invokeAll(tasks);
    if (cancel.isCancelled()) {
      return result;
    }
    for (Map.Entry<Cell, Queue<Segment>> entry : segments.entrySet()) {
      Cell cell = entry.getKey();
      Column column = new Column(0.0f, cell.column(), cell.row(), tracker.layerThickness, tracker.scale);
      // The queue's order depends on which pool threads ran first; the segments are copied to a
      // list before the column takes them.
      column.addSegments(new ArrayList<>(entry.getValue()));
      column.flush();
      // A cell whose segments masked no sample of any of its layers holds no bin: no column.
      if (!column.getBins().isEmpty()) {
        result.put(cell, column);
      }
    }
    return result;
  }
}
