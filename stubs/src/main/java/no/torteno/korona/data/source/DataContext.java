// Stand-in for the processing engine's data context: what is known about the data source being processed.
package no.torteno.korona.data.source;

import java.util.List;

/**
 * The ids of the source's channels, channel 1 first.
 */
public class DataContext {
    private final List<String> channelIds;

    public DataContext(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }
}
