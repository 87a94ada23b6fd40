package no.torteno.promus.storage.depth.model;

/**
 * A record type of a data set that holds depth maps.
 */
public interface DepthKind {
}
