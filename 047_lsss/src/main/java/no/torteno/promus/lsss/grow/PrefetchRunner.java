/*
 * Streams datagrams for a list of time slots to a ResultListener. processAll starts a producer on
 * the shared pool that reads and loads each slot in order into a queue that holds up to 20
 * datagrams. The calling thread takes them one at a time and passes each, with its slot, to the
 * listener, advancing a progress handle. Because both loops walk the slots in the same order, the
 * nth datagram taken belongs to the nth slot. The producer interrupts the consumer when it stops
 * before queueing every slot, so the consumer does not wait forever in take.
 */
package no.torteno.promus.lsss.grow;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.korona.data.source.DataSource;
import no.torteno.tools.ProgressFactory;
import no.torteno.tools.concurrent.ProgressListener;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.progress.ProgressHandle;

/**
 * Helper class to support easy iteration over all elements in turn.
 * The elements are loaded on a background thread, and a BlockingQueue
 * keeps a few of them in memory ready to be used.
 */
public class PrefetchRunner
{
    private final ResultListener grower;

    public PrefetchRunner(ResultListener growCallback) {
        grower = growCallback;
    }

    public void processAll(List<TimeSlot> slots, DataSource source, ProgressFactory pf, ProgressListener l) {
        // At most 20 loaded datagrams wait at once; once the queue is full, put blocks the
        // producer.
        BlockingQueue<Datagram> queue = new ArrayBlockingQueue<>(20);
        // Captured so the producer thread can interrupt the caller if it gives up early.
        Thread consumer = Thread.currentThread();
        ThreadPools.shared.execute(() -> {
            boolean finished = false;
            try {
                for (TimeSlot slot : slots) {
                    Datagram element = source.read(slot);
                    // On cancellation the last read element goes in unloaded through offer, which
                    // does not block on a full queue. finished is set so that the consumer is not
                    // interrupted and instead sees the cancellation itself.
                    if (l.isCancelled()) {
                        queue.offer(element);
                        finished = true;
                        break;
                    }
                    element.load();
                    try {
                        queue.put(element);
                    }
                    catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // Reached without interruption only after every slot was queued or the run was
                // cancelled. If read or load throws, finished stays false and the consumer is
                // interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    finished = true;
                }
            }
            finally {
                // Wakes the consumer from take when not every slot could be queued.
                if (!finished) {
                    consumer.interrupt();
                }
            }
        });

        ProgressHandle pr = pf.start(slots.size());
        for (TimeSlot slot : slots) {
            if (l.isCancelled()) {
                // Clearing frees room, so a producer blocked in put can go on and then see the
                // cancellation.
                queue.clear();
                break;
            }

            Datagram nextData;
            try {
                nextData = queue.take();
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                break;
            }

            grower.onResult(nextData, slot, l);
            pr.listen();
        }
    }
}
