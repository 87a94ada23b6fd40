/*
 * Wraps a path listed from a data folder and tells work files from data files by the end of the
 * file name.
 */
package no.torteno.tools.file;

import java.nio.file.Path;

/**
 * A file of a data folder as a file source lists it; a ".work" file holds a plug-in's own work rather than data.
 */
public final class FileEntry {

    public static final String WORK_EXTENSION = ".work";

    private final Path path;

    public FileEntry(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public String getName() {
        return path.getFileName().toString();
    }

    public boolean isWorkFile() {
        // The match is case-sensitive: "a.WORK" is not a work file.
        return getName().endsWith(WORK_EXTENSION);
    }
}
