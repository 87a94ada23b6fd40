// Stand-in for the desktop host's export file: one file an export writes, named by the export.
package no.torteno.lsss.tasks.export;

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

    public String getFileName() {
        return name + suffix;
    }

    public Path getPath() {
        return path;
    }

    void setPath(Path path) {
        this.path = path;
    }
}
