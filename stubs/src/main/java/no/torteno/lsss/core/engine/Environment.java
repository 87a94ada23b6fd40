// Stand-in for the desktop host's environment of the processing engine: where background queries run, and the
// engine's events (a ping range selected, the data cleared, a plug-in's engine reloaded on new pings).
package no.torteno.lsss.core.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.context.ExecutionContext;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;

public class Environment {
    /** Tells who reloaded on which pings. */
    public static class Reloaded {
        private final List<BiConsumer<Object, DataFileSet>> listeners = new CopyOnWriteArrayList<>();

        public void addListener(BiConsumer<Object, DataFileSet> listener) {
            listeners.add(listener);
        }

        public void fire(Object engine, DataFileSet pings) {
            listeners.forEach(listener -> listener.accept(engine, pings));
        }
    }

    private final ExecutionContext context = new ExecutionContext();
    private final EventSource<PingRange> rangeSelected = new EventSource<>();
    private final ChangeSignal cleared = new ChangeSignal();
    private final Reloaded engineReloaded = new Reloaded();

    public ExecutionContext getContext() {
        return context;
    }

    /** The echogram pings the user selects. */
    public EventSource<PingRange> rangeSelected() {
        return rangeSelected;
    }

    /** The loaded data cleared. */
    public ChangeSignal cleared() {
        return cleared;
    }

    public Reloaded engineReloaded() {
        return engineReloaded;
    }
}
