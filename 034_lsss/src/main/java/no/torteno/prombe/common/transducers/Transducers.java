/*
 * Lists, in a fixed order, the two config file services PROMBE preprocessing uses; both are
 * created once when the class loads, and the list cannot be changed.
 */
package no.torteno.prombe.common.transducers;

import java.util.List;

import no.torteno.korona.config.ConfigFileService;
import no.torteno.prombe.setup.PrombeModuleConfig;
import no.torteno.prombe.setup.PrombeTransducerConfig;

/**
 * The setup files PROMBE preprocessing runs with: the transducer settings and the module configuration.
 */
public final class Transducers {
    public static final List<ConfigFileService> DEFINITIONS = List.of(new PrombeTransducerConfig(),
            new PrombeModuleConfig());

    private Transducers() {
    }
}
