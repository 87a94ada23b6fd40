/*
 * Empty package-private class with no members or behaviour.
 */
package no.torteno.prombe.lsss.engine.report.section;

class AccumulatorHelper {
}
