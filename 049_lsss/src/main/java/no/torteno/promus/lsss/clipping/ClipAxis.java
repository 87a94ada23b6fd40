package no.torteno.promus.lsss.clipping;

/**
 * Clippable axes we draw clipped grid edges for.
 */
enum ClipAxis { DEPTH, RANGE, THETA, PHI }
