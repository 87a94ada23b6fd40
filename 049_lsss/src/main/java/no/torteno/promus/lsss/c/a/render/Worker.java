/*
 * Holds one thread's SparseGrid; merge folds another worker's grid into this one, changing this
 * one.
 */
package no.torteno.promus.lsss.c.a.render;

import no.torteno.korona.util.index.sparse.SparseGrid;

final class Worker {

    final SparseGrid accumulator;

    Worker(SparseGrid accumulator) {
        this.accumulator = accumulator;
    }

    final void merge(Worker w) {
        accumulator.merge(w.accumulator);
    }

}
