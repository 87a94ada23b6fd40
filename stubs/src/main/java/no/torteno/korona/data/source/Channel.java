// Stand-in for the processing engine's channel of a data source, known by its id.
package no.torteno.korona.data.source;

public class Channel {
    private final String id;

    public Channel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
