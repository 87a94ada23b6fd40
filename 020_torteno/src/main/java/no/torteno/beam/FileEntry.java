/*
 * Presents one file on disk as a data entry whose pings are parsed from it on demand; each
 * readPing call parses anew, as nothing is cached here.
 */
package no.torteno.beam;

import java.nio.file.Path;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;

public class FileEntry extends DataEntry {

    private final Path file;

    public FileEntry(Path file) {
        this.file = file;
    }

    @Override
    public Ping readPing(PingLoader loader, EchoType optionSet) {
        return PingParser.parse(this, loader, optionSet);
    }

    @Override
    public Path getPath() {
        // Returns the containing directory, or null when the path has no parent; getPath2 gives
        // the full path.
        return file.getParent();
    }

    @Override
    public String getEntryName() {
        return file.getFileName().toString();
    }

    public Path getPath2() {
        return file;
    }
}
