/*
 * Mask that matches no beam or sample, so buildByteMask yields only zeros.
 */
package no.torteno.promus.ping;

public class NoOpMask implements IndexPredicate {
    @Override
    public boolean test(int beam, int sample) {
        return false;
    }
}
