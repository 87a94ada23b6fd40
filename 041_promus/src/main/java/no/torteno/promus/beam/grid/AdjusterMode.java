package no.torteno.promus.beam.grid;

/**
 * Which boundary of the grid an adjuster moves.
 */
enum AdjusterMode { MIN_ADJUSTER, MAX_ADJUSTER; }
