// Stand-in for one of the desktop host's project folders: set by the user, or not set.
package no.torteno.lsss.core.data.sources.files;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class ProjectDirectory {
    @Nullable
    private volatile Path path;

    @Nullable
    public Path getPath() {
        return path;
    }

    public void setPath(@Nullable Path path) {
        this.path = path;
    }
}
