/*
 * Package-private class whose only member is an empty package-private constructor.
 */
package no.torteno.prombe.lsss.engine.report.section;

class DistributionHelper {
    DistributionHelper() {
    }
}
