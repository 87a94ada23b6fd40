// Stand-in for the processing engine's setup of a data source: its channels.
package no.torteno.korona.data.source;

import java.util.List;

public class Setup {
    private final List<Channel> channels;

    public Setup(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * Channel 1 first.
     */
    public List<Channel> getChannels() {
        return channels;
    }
}
