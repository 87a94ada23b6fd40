package no.privenix.trawl.data;

import java.util.List;

/** Represents plottable trawl data. */
public record TrawlDataSet(List<TrawlSample> samples) {}
