/*
 * Creates a PROMBE module by the route the engine uses. A fresh plug-in from PrombeModuleService
 * fills a ModuleInfoCollector, the first info whose name matches is taken, and its registered
 * class is built through its no-argument constructor and cast to the asked type.
 */
package no.torteno.prombe.module;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;

/**
 * A PROMBE module as the engine creates it: from the class the module plug-in registers under the name. Begins behind
 * the licence check: the plug-in is created as the engine does once PrombeModuleService.isSupported (feature 14) has
 * passed.
 */
public final class PrombeModules {

    private PrombeModules() {
    }

    public static <T extends SimplePingModule> T create(String name, Class<T> type) throws ReflectiveOperationException {
        ModuleInfoCollector collector = new ModuleInfoCollector();
        new PrombeModuleService().createPlugin().addModuleInfos(collector);
        // An unknown name makes orElseThrow throw NoSuchElementException; when two infos share a
        // name, the first one registered wins.
        ModuleInfoCollector.ModuleInfo info = collector.getModuleInfos().stream()
                .filter(i -> i.name().getName().equals(name)).findFirst().orElseThrow();
        return type.cast(info.type().getDeclaredConstructor().newInstance());
    }
}
