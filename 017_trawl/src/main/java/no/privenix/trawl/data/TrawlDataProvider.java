package no.privenix.trawl.data;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.lsss.Session;
import no.torteno.tools.observing.SimpleProperty;
import no.privenix.lsss.api.util.observing.ObservableProperty;
import no.privenix.lsss.api.util.observing.ObservableValue;
import no.privenix.trawl.config.TrawlConfig;

/**
 * The public API for processed trawl data.
 *
 * <p>Creating a new {@code TrawlDataProvider} creates reactive bindings to other dependencies
 * (such as the plugin configuration and running LSSS session), which manage the collection of data.
 *
 * <p>Note that until a usable configuration is set up, the result of {@link #getResults()} will
 * be empty.
 */
public final class TrawlDataProvider {

    private final MarportLoader marportLoader;
    private final ScanmarLoader scanmarLoader;

    private final ObservableProperty<List<TrawlDataSet>> results = (ObservableProperty) new SimpleProperty(List.of());

    /**
     * The loaders are created first so their result properties exist when they are watched below.
     */
    public TrawlDataProvider(TrawlConfig config, Session session) {
        this.marportLoader = new MarportLoader(session, config);
        this.scanmarLoader = new ScanmarLoader(session, config);

        session.getReactor().onChange(this::publish).watch(
                marportLoader.getResults(), scanmarLoader.getResults());
    }

    /**
     * Get the trawl data read from the Marport and Scanmar files.
     */
    public ObservableValue<List<TrawlDataSet>> getResults() {
        return results;
    }

    /**
     * Recomputes the whole list whenever either loader publishes. Marport sets come first, then
     * Scanmar.
     */
    private void publish() {
        results.setValue(Stream.of(marportLoader.getResults().getValue(), scanmarLoader.getResults().getValue())
                .flatMap(Collection::stream)
                .toList());
    }
}
