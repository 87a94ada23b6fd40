/*
 * Parsing and text helpers around dom4j's SAXReader, where parse failures become IOException;
 * format and parse make a round trip between an element and a string.
 */
package no.torteno.tools.xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads XML documents with dom4j.
 */
public final class XmlReader {

    private XmlReader() {
    }

    /** A document that can't be parsed is an IOException, like one that can't be read. */
    public static Document read(URL url) throws IOException {
        try {
            return new SAXReader().read(url);
        } catch (DocumentException e) {
            throw new IOException("Error reading " + url, e);
        }
    }

    /** Parses XML text, as kept in preferences; text that can't be parsed is an IOException. */
    public static Document parse(String xml) throws IOException {
        try {
            return new SAXReader().read(new StringReader(xml));
        } catch (DocumentException e) {
            throw new IOException("Error parsing XML", e);
        }
    }

    /** The element as XML text, the form {@link #parse} reads back. */
    public static String format(Element element) {
        // A copy goes into a new document, so the element stays in its own; the text starts with
        // an XML declaration, which parse accepts.
        return DocumentHelper.createDocument(element.createCopy()).asXML();
    }

    /** Where the element stands in its document, for example /settings/range/lower. */
    public static String getPath(Element element) {
        return element.getPath();
    }
}
