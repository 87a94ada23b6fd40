/*
 * Pairs a cell's sample count with its sector area; getCount returns the index field and getArea
 * returns the weight field.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * Sample count and sector area of one cell; both fields are final and set only in the constructor.
 */
class CellCoverage {

    final int index;
    final double weight;

    CellCoverage(int index, double weight) {
        this.index = index;
        this.weight = weight;
    }

    int getCount() {
        return index;
    }

    double getArea() {
        return weight;
    }

}
