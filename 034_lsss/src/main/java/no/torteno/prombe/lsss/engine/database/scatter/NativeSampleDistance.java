/*
 * Keeps one sample distance per interval: NaN means nothing is kept yet, and accept compares each
 * later distance with the kept one for exact float equality.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * The sample distance shared by the pings of an interval in native range mode: the first one given is kept.
 */
final class NativeSampleDistance {

    float distance = Float.NaN;

    /**
     * Keeps the first distance given.
     *
     * @return false when the distance differs from the one kept
     */
    boolean accept(float sampleDistance) {
        if (Float.isNaN(distance)) {
            distance = sampleDistance;
            return true;
        }
        // The compare is exact, so a distance that differs even in the last float bit returns
        // false.
        return distance == sampleDistance;
    }
}
