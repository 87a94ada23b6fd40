/*
 * Holds one file's samples in the order the parser added them.
 */
package no.privenix.trawl.service.loader;

import java.util.List;

public class TrawlDataSet {
    public final List<SegmentPoint> samples;

    TrawlDataSet(List<SegmentPoint> samples) {
        this.samples = samples;
    }
}
