/*
 * Loads pings on a pool thread and feeds them to a Processor on the calling thread through a
 * bounded queue. loadAll blocks until every sample has been processed, the run is cancelled, or
 * the producer stops early and interrupts the caller.
 */
package no.torteno.promus.lsss.school;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;

public final class ParallelLoader
{
  private final Processor grower;

  public ParallelLoader(Processor _grower)
  {
    grower = _grower;
  }

  /**
   * A producer thread loads and preloads pings in sample order, and this thread takes them in the
   * same order, so each take belongs to the current pingIndex.
   */
  public void loadAll(List<PingIndex> _samples, DataFileSet source, ProgressMonitor _pool, CancelToken _cancel)
  {
    // The capacity of 20 bounds how many loaded pings can wait in memory; put blocks the producer
    // while the queue is full.
    ArrayBlockingQueue<Ping> loaded = new ArrayBlockingQueue<>(20);

    Thread consumer = Thread.currentThread();
    Runnable producer = () -> {
      for (PingIndex pingIndex : _samples) {

        Ping echo = source.getPing(pingIndex);
        if (_cancel.isCancelled()) {
          // On cancel the fetched but unloaded ping is offered without blocking, so a consumer
          // waiting in take can wake up; offer drops it if the queue is full.
          loaded.offer(echo);
          break;
        }

        echo.load();

        try {
          loaded.put(echo);
        }
        catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          break;
        }
      }
    };
    ThreadPools.executor.execute(() -> {
      boolean finished = false;
      try {
        producer.run();
        finished = !Thread.currentThread().isInterrupted();
      }
      finally {
        // Wakes the consumer from take when not every ping could be queued.
        if (!finished) {
          // consumer was captured before the job was queued, so the interrupt reaches the thread
          // running loadAll.
          consumer.interrupt();
        }
      }
    });

    Listener progress = _pool.counter(_samples.size());

    for (PingIndex pingIndex : _samples) {
      if (_cancel.isCancelled()) {
        loaded.clear();
        break;
      }

      Ping echo;
      try {
        echo = loaded.take();
      }
      catch (InterruptedException e) {
        // The interrupt flag is restored so that code calling loadAll can still see it.
        Thread.currentThread().interrupt();
        break;
      }

      grower.accept(echo, pingIndex, _cancel);
      progress.changed();

    }
  }
}
