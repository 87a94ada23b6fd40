// Stand-in for the processing engine's echogram source: a data set's pings (as a DataFileSet) with the settings of the
// processing that made them (module configurations and others).
package no.torteno.korona.data.source;

import java.util.List;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;

public class EchogramSource extends DataFileSet {
    private final Settings settings;

    public EchogramSource(List<Ping> pings, float transducerDepth, List<?> settings) {
        super(pings, transducerDepth);
        this.settings = new Settings(List.<Object>copyOf(settings));
    }

    public EchogramSource(DataFileSet pings, List<?> settings) {
        super(pings);
        this.settings = new Settings(List.<Object>copyOf(settings));
    }

    /** The set itself when it is a source, else its pings with no processing settings. */
    public static EchogramSource of(DataFileSet set) {
        return set instanceof EchogramSource source ? source : new EchogramSource(set, List.of());
    }

    public Settings getSettings() {
        return settings;
    }

    /** The settings of the processing, in order. */
    public record Settings(List<Object> items) {
        public <T> Stream<T> ofType(Class<T> type) {
            return items.stream().filter(type::isInstance).map(type::cast);
        }
    }
}
