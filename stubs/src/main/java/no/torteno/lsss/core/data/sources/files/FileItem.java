// Stand-in for a file in the list of a plug-in's data-file source (the host's data page).
package no.torteno.lsss.core.data.sources.files;

import java.nio.file.Path;

public record FileItem(Path path) {

    public Path getPath() {
        return path;
    }

    public String getName() {
        return path.getFileName().toString();
    }
}
