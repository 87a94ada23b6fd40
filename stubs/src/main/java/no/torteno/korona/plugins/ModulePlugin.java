// Stand-in for the processing engine's module plug-in: it tells the engine which module classes it offers.
package no.torteno.korona.plugins;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

public abstract class ModulePlugin {
    private final ParameterName name;

    protected ModulePlugin(ParameterName name) {
        this.name = name;
    }

    public ParameterName getName() {
        return name;
    }

    /** The plug-in's help, which the engine adds to its own; null when it has none. */
    @Nullable
    public HelpSet getInfo() {
        return null;
    }

    /** Called once by the engine after the plug-in is created. */
    public abstract void addModuleInfos(ModuleInfoCollector collector);
}
