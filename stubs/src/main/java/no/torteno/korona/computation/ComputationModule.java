// Stand-in for the processing engine's computation module: a module that creates a task for each run and runs it.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;

import org.jetbrains.annotations.Nullable;

/**
 * At the start of each run the engine asks the module for a task over the container's current file and runs the
 * pings through it.
 */
public abstract class ComputationModule extends SimplePingModule {
    @Nullable private ComputationTask task;

    public abstract ComputationTask createTask(ModuleContainer context, DataContext configuration);

    @Override
    protected void reset() {
        ModuleContainer container = getModuleContainer();
        task = createTask(container, container.getDataContext());
        task.reset();
    }

    @Override
    protected void processPing(Ping ping) {
        task.processRecords(ping);
    }

    @Override
    protected void endOfInput() {
        task.finish();
    }
}
