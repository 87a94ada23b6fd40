// Stand-in for the processing engine's entry of a data file in a catalog: its path and first ping.
package no.torteno.korona.data.store;

import java.nio.file.Path;

import no.torteno.korona.data.ping.PingIndex;

public record FileEntry(Path path, PingIndex location) {
    public Path getPath() {
        return path;
    }

    /** The file's first ping. */
    public PingIndex getLocation() {
        return location;
    }
}
