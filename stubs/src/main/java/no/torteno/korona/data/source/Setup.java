// Stand-in for the processing engine's setup of a data source: its channels and its components (such as a beam geometry).
package no.torteno.korona.data.source;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.grid.DataSize;

import org.jetbrains.annotations.Nullable;

public class Setup {
    private final ChannelList channels;
    private final List<Object> components;

    public Setup(List<Channel> channels) {
        this(channels, List.of());
    }

    public Setup(List<Channel> channels, List<?> components) {
        this.channels = new ChannelList(channels);
        this.components = new ArrayList<>(components);
    }

    /** A setup of the components alone; a {@link DataSize} among them gives channels "1".."n". */
    public static Setup of(List<?> components) {
        List<Channel> channels = new ArrayList<>();
        components.stream().filter(DataSize.class::isInstance).map(DataSize.class::cast).findFirst()
                .ifPresent(size -> {
                    for (int i = 1; i <= size.getChannels(); i++) {
                        channels.add(new Channel(String.valueOf(i)));
                    }
                });
        return new Setup(channels, components);
    }

    /**
     * Channel 1 first.
     */
    public ChannelList getChannels() {
        return channels;
    }

    /** The components; changing the list changes the setup. */
    public List<Object> getComponents() {
        return components;
    }

    /** The first component of that type, or null. */
    @Nullable
    public <T> T getComponent(Class<T> type) {
        return components.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** {@link #getComponent(Class)}. */
    @Nullable
    public <T> T get(Class<T> type) {
        return getComponent(type);
    }

    /** A setup with copies of the channels and the same components in a list of its own. */
    public Setup copy() {
        return new Setup(channels.asList().stream().map(Channel::copy).toList(), components);
    }
}
