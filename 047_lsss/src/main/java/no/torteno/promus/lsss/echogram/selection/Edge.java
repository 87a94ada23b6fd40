/*
 * Stores one polygon edge as the normal of its from-to direction, with start set to the passed
 * origo.
 */
package no.torteno.promus.lsss.echogram.selection;

import no.torteno.tools.math.geometry.Position;

class Edge {
	final Position start;
	private final Position from;
	private final Position to;
	final Position normal;

	Edge(Position origo, Position start, Position end) {
		this.start = origo;
		from = start;
		to = end;
		normal = from.directionTo(to).normal();
	}
}
