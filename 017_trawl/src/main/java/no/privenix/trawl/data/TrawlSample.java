/*
 * One timestamped pair of upper and lower depths, printed comma-separated by toString.
 */
package no.privenix.trawl.data;

import java.time.Instant;

public record TrawlSample(long epochMillis, float upperDepth, float lowerDepth) {

    @Override
    public String toString() {
        return Instant.ofEpochMilli(epochMillis) + ", " + upperDepth + ", " + lowerDepth;
    }
}
