package no.torteno.promus.lsss.overlay;

import java.awt.geom.Path2D;

import no.torteno.promus.lsss.grow.School;

/**
 * A school paired with its screen outline for one render.
 */
record SelectionCandidate(School school, Path2D shape) {}
