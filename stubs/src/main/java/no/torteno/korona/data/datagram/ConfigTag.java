// Stand-in for the processing engine's configuration section: one named element of a CON1 XML document.
package no.torteno.korona.data.datagram;

import java.util.Map;

import org.dom4j.Element;

/**
 * A subclass names its element; {@link XmlHelper#parse} fills it with the {@code <parameter name=".." value=".."/>}
 * children of that element.
 */
public abstract class ConfigTag {
    private Map<String, String> parameters = Map.of();

    public abstract String getTagName();

    void read(Element element) {
        parameters = XmlHelper.getParameters(element);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
