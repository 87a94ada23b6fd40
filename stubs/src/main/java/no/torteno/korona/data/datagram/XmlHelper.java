// Stand-in for the processing engine's XML helper for configuration datagrams.
package no.torteno.korona.data.datagram;

import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class XmlHelper {

    private XmlHelper() {
    }

    /** The child element of that name; a missing one is a {@link DatagramParseException}. */
    public static Element getChild(Element parent, String name) {
        Element child = findChild(parent, name);
        if (child == null) {
            throw new DatagramParseException("Missing element " + name + " in " + parent.getName());
        }
        return child;
    }

    @Nullable
    public static Element findChild(Element parent, String name) {
        return parent.element(name);
    }

    /** The attribute's value; a missing one is a {@link DatagramParseException}. */
    public static String getAttribute(Element element, String name) {
        String value = element.attributeValue(name);
        if (value == null) {
            throw new DatagramParseException("Missing attribute " + name + " in " + element.getName());
        }
        return value;
    }

    /** The {@code <parameter name=".." value=".."/>} children of an element, by name in document order. */
    public static Map<String, String> getParameters(Element element) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (Element parameter : element.elements("parameter")) {
            parameters.put(getAttribute(parameter, "name"), getAttribute(parameter, "value"));
        }
        return parameters;
    }

    /** A list of numbers separated by semicolons, such as {@code -10;0;10}. */
    public static float[] parseFloats(String text) {
        String[] tokens = text.trim().split("\\s*;\\s*");
        float[] values = new float[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            values[i] = Float.parseFloat(tokens[i]);
        }
        return values;
    }

    /** Fills the section from the child of the parent that the section names; a missing one is a DatagramParseException. */
    public static ConfigTag parse(Element parent, ConfigTag section) {
        section.read(getChild(parent, section.getTagName()));
        return section;
    }
}
