// Stand-in for the processing engine's statistics providers: plug-ins register who gives ping statistics for which data.
package no.torteno.korona.computation.stats;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.Setup;

import org.jetbrains.annotations.Nullable;

public final class StatisticsProviders {

    /** The statistics of one beam (numbered from 1) of a ping. */
    public interface Factory {
        PingStatistics create(Ping ping, int beam);
    }

    /** Gives the factory for the data, or null for data it doesn't know. */
    public interface Provider {
        @Nullable
        Factory forData(Setup data);
    }

    private static final List<Provider> providers = new CopyOnWriteArrayList<>();

    private StatisticsProviders() {
    }

    public static void register(Provider provider) {
        providers.add(provider);
    }

    /** The first registered provider's factory for the data; null when none knows it. */
    @Nullable
    public static Factory find(Setup data) {
        return providers.stream().map(p -> p.forData(data)).filter(Objects::nonNull).findFirst().orElse(null);
    }
}
