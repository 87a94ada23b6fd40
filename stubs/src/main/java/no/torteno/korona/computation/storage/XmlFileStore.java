// Stand-in for the processing engine's XML file store: a module's data kept in one XML file.
package no.torteno.korona.computation.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.tools.xml.XmlFiles;
import no.torteno.tools.xml.XmlWriter;

import org.dom4j.Document;
import org.jetbrains.annotations.Nullable;

/**
 * A store without a path reads nothing and writes nothing.
 */
public abstract class XmlFileStore {
    @Nullable private final Path path;

    protected XmlFileStore(@Nullable Path path) {
        this.path = path;
    }

    /** The document in the file; null when there is no path or no file. */
    @Nullable
    protected Document readFile() throws IOException {
        return path != null && Files.exists(path) ? XmlFiles.read(path) : null;
    }

    /** The document to write, given the one in the file (null when there is none). */
    protected abstract Document buildDocument(@Nullable Document previousDocument);

    /** Writes the document built from the one in the file; a file that can't be read is written anew. */
    protected void writeFile() {
        if (path == null) {
            return;
        }
        Document previous;
        try {
            previous = readFile();
        } catch (IOException e) {
            previous = null;
        }
        XmlWriter.write(buildDocument(previous), path);
    }
}
