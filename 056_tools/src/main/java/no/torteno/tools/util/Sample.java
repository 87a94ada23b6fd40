/*
 * Holds one timing sample: a start timestamp and the elapsed time, both longs.
 */
package no.torteno.tools.util;

class Sample {

    final long timestamp;
    final long elapsed;

    Sample(long timestamp, long elapsed) {
        this.timestamp = timestamp;
        this.elapsed = elapsed;
    }
}
