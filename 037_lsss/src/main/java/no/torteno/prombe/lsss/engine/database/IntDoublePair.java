/*
 * Immutable pair of an int index and a double weight.
 */
package no.torteno.prombe.lsss.engine.database;

class IntDoublePair {

    final int index;
    final double weight;

    IntDoublePair(int index, double weight) {
        this.index = index;
        this.weight = weight;
    }

}
