// Stand-in for the processing engine's configuration datagram (CON1): the transceiver configuration as an XML document.
package no.torteno.korona.data.datagram;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;

/**
 * Plug-ins register parsers that build components (such as a beam geometry) from the XML; a parser returns null for
 * a configuration it doesn't know.
 */
public class ConfigurationDatagram extends Datagram {
    public static final String TYPE = "CON1";

    private static final List<Function<ConfigurationDatagram, ?>> parsers = new CopyOnWriteArrayList<>();

    private final Document document;

    public ConfigurationDatagram(long objectId, Document document) {
        super(TYPE, objectId);
        this.document = document;
    }

    /** A CON1 datagram whose XML is the given file. */
    public static ConfigurationDatagram read(Path file, long objectId) throws IOException {
        return new ConfigurationDatagram(objectId, XmlFiles.read(file));
    }

    public static void registerParser(Function<ConfigurationDatagram, ?> parser) {
        parsers.add(parser);
    }

    public Document getDocument() {
        return document;
    }

    /** What the registered parsers build from this configuration, in registration order. */
    public List<Object> parseComponents() {
        List<Object> components = new ArrayList<>();
        parsers.stream().map(parser -> parser.apply(this)).filter(Objects::nonNull).forEach(components::add);
        return components;
    }
}
