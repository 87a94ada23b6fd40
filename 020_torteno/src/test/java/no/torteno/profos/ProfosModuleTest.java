/*
 * Checks that the module, the service and the transducer config all refuse a licence for feature
 * 15, and that the module accepts feature 11. Also checks that the module's plug-in registers the
 * filter and pencil modules in that order.
 */
package no.torteno.profos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.profos.beam.BeamModeFilterModule;
import no.torteno.profos.beam.PencilModule;
import no.torteno.profos.config.ProfosTransducerConfig;
import no.torteno.profos.model.ProfosService;
import no.torteno.tools.crypto.License;

import org.junit.jupiter.api.Test;

class ProfosModuleTest {

    @Test
    void offeredOnlyForFeature11AndRegistersBothModules() {
        License other = new License(1, "", "15", "", "Tester", "Test", "");
        License profos = new License(1, "", "11", "", "Tester", "Test", "");
        assertFalse(new ProfosModule().isSupported(other));
        assertFalse(new ProfosService().isSupported(other));
        assertFalse(new ProfosTransducerConfig().isSupported(other));
        // Only the module is checked against the feature 11 licence; the service and config are
        // checked only against the other licence.
        assertTrue(new ProfosModule().isSupported(profos));

        // The engine creates the plug-in once the check has passed.
        ModuleInfoCollector modules = new ModuleInfoCollector();
        new ProfosModule().createPlugin().addModuleInfos(modules);
        // The list is compared in order, so BeamModeFilterModule must be registered before
        // PencilModule.
        assertEquals(List.of(BeamModeFilterModule.class, PencilModule.class),
                modules.getModuleInfos().stream().map(ModuleInfoCollector.ModuleInfo::type).toList());
    }
}
