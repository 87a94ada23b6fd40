/*
 * Immutable pair of an int index and a double weight.
 */
package no.torteno.promus.lsss.engine.database.summary;

record IndexWeight(int index, double weight) {
}
