/*
 * Names files inside an export folder, creating the folder and any missing parents whenever a path
 * is asked for.
 */
package no.torteno.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Where an export writes its files: a folder, made when the first file is placed in it.
 */
public final class ExportTarget {
    private final Path folder;

    public ExportTarget(Path folder) {
        this.folder = folder;
    }

    public Path getFolder() {
        return folder;
    }

    /**
     * The path of a file of that name in the folder.
     */
    public Path resolve(String fileName) throws IOException {
        // Does nothing when the folder exists, and throws when a file that is not a folder sits at
        // its path.
        Files.createDirectories(folder);
        return folder.resolve(fileName);
    }
}
