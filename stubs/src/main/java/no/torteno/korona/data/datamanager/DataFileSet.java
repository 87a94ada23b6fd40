// Stand-in for the processing engine's ping map: the pings a view shows, in time order, from one transducer.
package no.torteno.korona.data.ping;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Ranges are measured down from the transducer, which lies at a fixed depth.
 */
public class PingMap {
    private final long[] times;
    private final float transducerDepth;

    /**
     * @param times the ping times in epoch milliseconds, ascending
     */
    public PingMap(long[] times, float transducerDepth) {
        this.times = times.clone();
        this.transducerDepth = transducerDepth;
    }

    public boolean isEmpty() {
        return times.length == 0;
    }

    public double getFirst(PingCoordinate coordinate) {
        return times[0];
    }

    public double getLast(PingCoordinate coordinate) {
        return times[times.length - 1];
    }

    /**
     * The ping at the given position: the last ping at or before it, or null outside the first and last ping.
     */
    @Nullable
    public TimeSlot locate(double value, PingCoordinate coordinate) {
        if (isEmpty() || value < times[0] || value > times[times.length - 1]) {
            return null;
        }
        int index = Arrays.binarySearch(times, (long) Math.floor(value));
        if (index < 0) {
            index = -index - 2;
        }
        return new TimeSlot(index, times[index]);
    }

    /**
     * The range below the transducer of a depth below the surface.
     */
    public float toRange(float depth) {
        return depth - transducerDepth;
    }
}
