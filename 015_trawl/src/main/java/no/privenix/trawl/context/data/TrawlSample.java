package no.privenix.trawl.context.data;

import java.util.List;

/**
 * Series of time-stamped trawl depth points read from one file.
 *
 * <p><em>This object is compared by identity, not by value.</em></p>
 */
public class TrawlSample {
    /**
     * Points keep the order in which they were flushed during reading.
     */
    public final List<TrawlPoint> points;

    TrawlSample(List<TrawlPoint> points) {
        this.points = points;
    }
}
