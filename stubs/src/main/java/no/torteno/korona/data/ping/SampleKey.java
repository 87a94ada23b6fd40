// Stand-in for the processing engine's ping lookup key: a time to look a ping up by, or how to match it.
package no.torteno.korona.data.ping;

/**
 * A time in epoch milliseconds ({@link #of}), or one of the matches a lookup takes: the nearest ping, the exact
 * ping, the first ping from the key on, the last ping up to the key.
 */
public final class SampleKey {
    public static final SampleKey NEAREST = new SampleKey(0);
    public static final SampleKey EXACT = new SampleKey(0);
    public static final SampleKey START = new SampleKey(0);
    public static final SampleKey END = new SampleKey(0);

    private final long time;

    private SampleKey(long time) {
        this.time = time;
    }

    public static SampleKey of(long millis) {
        return new SampleKey(millis);
    }

    public long getTime() {
        return time;
    }
}
