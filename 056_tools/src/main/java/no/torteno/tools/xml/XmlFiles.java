/*
 * File-level dom4j helpers. read parses a file, and write pretty-prints an element's document to a
 * file. sameContent compares elements by their compact serialisation, so the indentation of a
 * pretty-printed file doesn't count.
 */
package no.torteno.tools.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Reads and writes XML files with dom4j.
 */
public final class XmlFiles {

    private XmlFiles() {
    }

    /** A file that can't be read or parsed is an IOException. */
    public static Document read(Path file) throws IOException {
        try {
            return new SAXReader().read(file.toFile());
        } catch (DocumentException e) {
            throw new IOException("Error reading " + file, e);
        }
    }

    /** Writes the element as the root of the file, indented, creating the file's folder. */
    public static void write(Path file, Element root) throws IOException {
        // Made absolute first, so a bare file name still has a parent folder, the working
        // directory, instead of null.
        Path parent = file.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        // An element with no document becomes the root of a new one, which attaches it to that
        // document.
        Document document = root.getDocument() != null ? root.getDocument()
                : DocumentHelper.createDocument(root);
        try (Writer out = Files.newBufferedWriter(file)) {
            XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
            writer.write(document);
            writer.flush();
        }
    }

    /** The version attribute of an element, "0" when it has none. */
    public static String getVersion(Element element) {
        return element.attributeValue("version", "0");
    }

    /** Whether the two elements write the same XML, apart from the indentation a written file has. */
    public static boolean sameContent(Element first, Element second) {
        return compact(first).equals(compact(second));
    }

    private static String compact(Element element) {
        StringWriter text = new StringWriter();
        try {
            // Compact format writes no line breaks or indentation and trims text, so the
            // whitespace that a pretty-printed file adds drops out of the comparison.
            XMLWriter writer = new XMLWriter(text, OutputFormat.createCompactFormat());
            writer.write(element);
            writer.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return text.toString();
    }

    /** Whether the file holds the element as its root; a missing or unreadable file does not. */
    public static boolean sameContent(Element element, Path file) {
        try {
            // Checking existence first makes a missing file false without a read attempt; a parse
            // failure arrives as IOException and is also false.
            return Files.exists(file) && sameContent(element, read(file).getRootElement());
        } catch (IOException e) {
            return false;
        }
    }
}
