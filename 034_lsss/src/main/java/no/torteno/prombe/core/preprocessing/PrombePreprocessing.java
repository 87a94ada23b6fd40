/*
 * Gives the preprocessing its config category by pointing at PrombeConfigService.INFO, so both
 * always name the same category.
 */
package no.torteno.prombe.core.preprocessing;

import no.torteno.korona.config.ConfigCategory;
import no.torteno.prombe.setup.PrombeConfigService;

/**
 * The PROMBE preprocessing configuration: the category of the PROMBE setup files it runs with.
 */
public final class PrombePreprocessing {
    public static final ConfigCategory TYPE = PrombeConfigService.INFO;

    private PrombePreprocessing() {
    }
}
