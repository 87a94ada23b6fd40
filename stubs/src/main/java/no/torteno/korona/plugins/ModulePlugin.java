// Stand-in for the processing engine's module plug-in: it tells the engine which module classes it offers.
package no.torteno.korona.plugins;

import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.source.DataContext;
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

    /**
     * The module the engine shows data of this context in by default; previous is the one shown before. Null when
     * the plug-in has none for the data.
     */
    @Nullable
    public SimplePingModule createComputation(DataContext context, @Nullable SimplePingModule previous) {
        return null;
    }
}
