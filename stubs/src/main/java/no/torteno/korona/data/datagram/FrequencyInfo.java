// Stand-in for the processing engine's configuration datagram part: the Frequency section of a CON1 XML document.
package no.torteno.korona.data.datagram;

import java.util.Map;

import org.dom4j.Element;

/**
 * Its {@code <parameter name=".." value=".."/>} children, by name.
 */
public class FrequencyInfo {
    private final Map<String, String> parameters;

    public FrequencyInfo(Element element) {
        parameters = XmlHelper.getParameters(element);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
