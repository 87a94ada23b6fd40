// Stand-in for the desktop host's loaded source: loads the entries of a kind for the ping ranges applied to it, in
// the background, and hands each to a listener until it is reset.
package no.torteno.lsss.core.loading;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.context.ExecutionContext;
import no.torteno.tools.progress.ProgressListener;

public class LoadedSource<T> {
    private final ExecutionContext context;
    private final DataFileSet pings;
    private final EntryLoader<T> loader;
    private final ProgressListener<? super T> listener;
    private final Class<?> kind;
    private final BiFunction<DataFileSet, Ping, Stream<T>> toEntries;
    /** Counts resets: a load started before the last reset delivers nothing. */
    private final AtomicInteger generation = new AtomicInteger();

    public LoadedSource(ExecutionContext context, DataFileSet pings, EntryLoader<T> loader,
            ProgressListener<? super T> listener, Class<?> kind, BiFunction<DataFileSet, Ping, Stream<T>> toEntries) {
        this.context = context;
        this.pings = pings;
        this.loader = loader;
        this.listener = listener;
        this.kind = kind;
        this.toEntries = toEntries;
    }

    /** Loads the entries of the range's pings. */
    public void apply(PingRange range) {
        int started = generation.get();
        context.execute(() -> {
            for (T entry : loader.load(pings, range, kind, toEntries)) {
                if (generation.get() != started) {
                    return;
                }
                listener.listen(entry);
            }
        });
    }

    /** Stops the loads started so far. */
    public void reset() {
        generation.incrementAndGet();
    }
}
