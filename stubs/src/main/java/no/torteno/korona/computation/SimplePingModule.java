// Stand-in for the processing engine's ping module: the engine resets it, hands it each ping and then ends its input.
package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the modules a plug-in registers. The engine creates each with its no-argument constructor and runs it
 * inside a {@link ModuleContainer}: the modules form a chain, each takes the pings the one before handed on.
 */
public abstract class SimplePingModule {
    @Nullable private ModuleContainer container;
    private List<Ping> input = List.of();
    private int next;
    private final List<Ping> output = new ArrayList<>();
    private final CancelToken monitor = new CancelToken();

    /** Called before the first ping of a run. */
    protected void reset() {
    }

    /** Called after reset: the module adds what it computes for each ping (such as plot parameters) to the context. */
    protected DataContext addComputedParameters(DataContext context) {
        return context;
    }

    /** Called after reset, before the first ping: the data context (with the data's CON1) is set. */
    protected void start() {
    }

    protected void processPing(Ping ping) {
    }

    /** Takes the next input ping, processes it and hands it on; a module that holds pings back overrides it. */
    protected void processNext() {
        Ping ping = nextPing();
        if (ping != null) {
            processPing(ping);
            emitPing(ping);
        }
    }

    /** Takes the next ping of the input; null after the last. */
    @Nullable
    protected Ping nextPing() {
        return next < input.size() ? input.get(next++) : null;
    }

    /** Looks ahead at the next ping of the input without taking it; null after the last. */
    @Nullable
    protected Ping peekPing() {
        return next < input.size() ? input.get(next) : null;
    }

    /** Hands a ping on to the next module; a ping not handed on is excluded from the output. Null hands on nothing. */
    protected void emitPing(@Nullable Ping ping) {
        if (ping != null) {
            output.add(ping);
        }
    }

    protected CancelToken getMonitor() {
        return monitor;
    }

    /** What is known about the data being processed; only valid while the module runs. */
    protected DataContext getDataContext() {
        return getModuleContainer().getDataContext();
    }

    /** Runs the module over the pings of a run and returns those it handed on. */
    List<Ping> run(List<Ping> pings) {
        input = pings;
        next = 0;
        output.clear();
        reset();
        if (container != null) {
            container.setCurrentFile(container.getCurrentFile(), addComputedParameters(container.getDataContext()));
        }
        start();
        int emitted;
        boolean more;
        do {
            emitted = output.size();
            more = next < input.size();
            processNext();
        } while (more || output.size() > emitted);
        endOfInput();
        return List.copyOf(output);
    }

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
