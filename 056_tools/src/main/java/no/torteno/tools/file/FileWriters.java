/*
 * Opens text files for writing through a buffered PrintWriter and turns an IOException into an
 * UncheckedIOException.
 */
package no.torteno.tools.file;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writers for text files; a file that can't be opened is an UncheckedIOException.
 */
public final class FileWriters {

    private FileWriters() {
    }

    public static PrintWriter newPrintWriter(Path file, Charset charset) {
        try {
            // Files.newBufferedWriter creates the file or truncates it. The caller closes the
            // writer. PrintWriter reports later write errors only through checkError.
            return new PrintWriter(Files.newBufferedWriter(file, charset));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
