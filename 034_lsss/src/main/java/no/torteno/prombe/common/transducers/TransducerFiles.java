/*
 * Ties the transducer settings file name to the name of PrombeTransducerConfig's INFO, so the two
 * always agree.
 */
package no.torteno.prombe.common.transducers;

import no.torteno.prombe.setup.PrombeTransducerConfig;

/**
 * Names of the PROMBE setup files among the preprocessing's files.
 */
public final class TransducerFiles {
    /** The transducer settings (blind zone, minimum range, depth offset). */
    public static final String SETTINGS = PrombeTransducerConfig.INFO.getName();

    private TransducerFiles() {
    }
}
