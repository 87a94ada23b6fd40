// Stand-in for the processing engine's data context: what is known about the data source being processed.
package no.torteno.korona.data.source;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.model.Category;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

import org.jetbrains.annotations.Nullable;

public class DataContext {
    private final Setup setup;
    private final List<Category> categories;
    @Nullable
    private DataFileSet pings;

    /**
     * @param channelIds the ids of the source's channels, channel 1 first
     */
    public DataContext(List<String> channelIds) {
        this(new Setup(channelIds.stream().map(Channel::new).toList()), List.of());
    }

    public DataContext(Setup setup, List<Category> categories) {
        this.setup = setup;
        this.categories = categories;
    }

    /**
     * What the pings of a data source tell: its channels (numbered from 1, each with its id and frequency) and the
     * acoustic categories of their samples, in index order; with the first ping's set-up components.
     */
    public static DataContext of(List<Ping> pings) {
        TreeMap<Integer, Channel> channels = new TreeMap<>();
        Set<Category> categories = new LinkedHashSet<>();
        for (Ping ping : pings) {
            for (ChannelData data : ping.getRecords()) {
                channels.putIfAbsent(data.getChannel(), new Channel(String.valueOf(data.getChannel()), data.getFrequency()));
                for (int i = 0; i < data.getValues().length; i++) {
                    if (data.getCategory(i) != null) {
                        categories.add(data.getCategory(i));
                    }
                }
            }
        }
        // The components of the set-up the first ping was recorded with (such as the sonar's configuration) stay.
        Setup recorded = pings.isEmpty() ? null : pings.getFirst().getSetup();
        return new DataContext(new Setup(List.copyOf(channels.values()),
                recorded == null ? List.of() : recorded.getComponents()),
                categories.stream().sorted(Comparator.comparingInt(Category::getIndex)).toList());
    }

    public Setup getSetup() {
        return setup;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /** The source's pings (with their data) once they are read; null before. */
    @Nullable
    public DataFileSet getPings() {
        return pings;
    }

    public void setPings(@Nullable DataFileSet pings) {
        this.pings = pings;
    }

    /** A context with a copy of the setup, for a module that makes data of other channels. */
    public DataContext createCopy() {
        return new DataContext(setup.copy(), categories);
    }
}
