/*
 * An unchecked wrapper of XmlFiles.write for callers that can't throw IOException; since the root
 * element comes from the document, that whole document is written.
 */
package no.torteno.tools.xml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.dom4j.Document;

/**
 * Writes XML documents; a file that can't be written is an UncheckedIOException.
 */
public final class XmlWriter {

    private XmlWriter() {
    }

    /** Writes the document to the file, creating its folder. */
    public static void write(Document document, Path file) {
        try {
            XmlFiles.write(file, document.getRootElement());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
