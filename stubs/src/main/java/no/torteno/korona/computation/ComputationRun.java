// Stand-in for the processing engine's computation run: a computation's work over one data source.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;

/**
 * Each ping is computed into a new ping ({@link #compute}, by default its items then {@link #process}), whose items
 * then replace those of the ping the engine hands on.
 */
public abstract class ComputationRun extends Job {
    private final Computation computation;
    private final ModuleContainer context;
    private final DataContext source;

    protected ComputationRun(Computation computation, ModuleContainer context, DataContext source) {
        this.computation = computation;
        this.context = context;
        this.source = source;
    }

    public Computation getComputation() {
        return computation;
    }

    public DataContext getSource() {
        return source;
    }

    /** The source's component of that type; a source without one can't be run, with the message as reason. */
    protected <T> T requireComponent(Class<T> type, String message) {
        T component = source.getSetup().getComponent(type);
        if (component == null) {
            throw new IllegalStateException(message);
        }
        return component;
    }

    /** Makes the header what the modules after this one see of the source. */
    protected void setHeader(Setup header) {
        context.setCurrentFile(context.getCurrentFile(), new DataContext(header, source.getCategories()));
    }

    protected void process(Ping data) {
    }

    protected void compute(Ping orig, Ping updated) {
        updated.addAll(orig.getItems());
        process(updated);
    }

    @Override
    protected void processRecords(Ping ping) {
        Ping updated = new Ping(ping.getTime());
        compute(ping, updated);
        ping.removeAll(Object.class);
        ping.addAll(updated.getItems());
    }
}
