/*
 * Pairs a layer index with the sample index range of a ray within that layer; Column.splitSpan
 * builds these.
 */
package no.torteno.promus.lsss.grid;

import no.torteno.tools.query.Query;

class Span {
    private final int index;
    private final Query<Integer> range;

    Span(int index, Query<Integer> range) {
	this.index = index;
	this.range = range;
    }

    public int getIndex() {
	return index;
    }

    public Query<Integer> getRange() {
	return range;
    }
    
}
