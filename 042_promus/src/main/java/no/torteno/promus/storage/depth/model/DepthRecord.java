/*
 * Gives the otherwise empty DepthKind a map of timed entries.
 */
package no.torteno.promus.storage.depth.model;

import java.util.Map;

/**
 * A depth map as a data set holds it: its entries by offset (epoch milliseconds).
 */
public interface DepthRecord extends DepthKind {

    Map<Long, DepthEntry> getEntries();
}
