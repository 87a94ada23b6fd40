// Stand-in for the desktop host's export file: one file an export writes, named by the export.
package no.torteno.lsss.tasks.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Its path is set when the export task prepares its output.
 */
public class ExportFile {
    private final String name;
    private final String suffix;
    private Path path;

    public ExportFile(String name, String suffix) {
        this.name = name;
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getFileName() {
        return name + suffix;
    }

    public Path getPath() {
        return path;
    }

    void setPath(Path path) {
        this.path = path;
    }

    /**
     * A writer of the (prepared) file, in UTF-8.
     */
    public PrintWriter openWriter() {
        try {
            return new PrintWriter(Files.newBufferedWriter(path, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
