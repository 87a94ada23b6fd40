// Stand-in for the processing engine's ping module: the engine resets it, hands it each ping and then ends its input.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the modules a plug-in registers. The engine creates each with its no-argument constructor and runs it
 * inside a {@link ModuleContainer}.
 */
public abstract class SimplePingModule {
    @Nullable private ModuleContainer container;

    /** Called before the first ping of a run. */
    protected void reset() {
    }

    protected abstract void processPing(Ping ping);

    /** Called after the last ping of a run. */
    protected void endOfInput() {
    }

    /** The container of the running modules; only valid while the module runs. */
    public ModuleContainer getModuleContainer() {
        if (container == null) {
            throw new IllegalStateException("module is not running");
        }
        return container;
    }

    void setModuleContainer(ModuleContainer container) {
        this.container = container;
    }
}
