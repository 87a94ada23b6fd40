// Stand-in for the processing engine's data context: what is known about the data source being processed.
package no.torteno.korona.data.source;

import java.util.List;

public class DataContext {
    private final Setup setup;

    /**
     * @param channelIds the ids of the source's channels, channel 1 first
     */
    public DataContext(List<String> channelIds) {
        this.setup = new Setup(channelIds.stream().map(Channel::new).toList());
    }

    public Setup getSetup() {
        return setup;
    }
}
