/*
 * Reads a whole file into a string with Files.readString, decoding it as UTF-8.
 */
package no.torteno.tools.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads small text files whole.
 */
public final class FileLoader {

    private FileLoader() {
    }

    /**
     * The file's text, read as UTF-8.
     *
     * @throws UncheckedIOException when the file can't be read
     */
    public static String load(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            // Wrapped so callers need not handle a checked exception; a file that isn't valid
            // UTF-8 also fails here, because readString throws an IOException for it.
            throw new UncheckedIOException(e);
        }
    }
}
