// Stand-in for the processing engine's attributes (no.torteno.korona.attribute): named text values of an object,
// kept in its XML.
package no.torteno.korona.attribute;

import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Element;

/**
 * Named text values, written as an {@code attributes} child element (with the version they are written in) and
 * read back from it.
 */
public final class Attributes {

    private static final String ELEMENT = "attributes";

    private final int version;
    private final Map<String, String> values = new TreeMap<>();

    public Attributes(int version) {
        this.version = version;
    }

    /** Sets a value; a null value removes the name. */
    public void set(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.put(name, value);
        }
    }

    /** The values whose names are numbers (acoustic category ids) as shares by id; other values are left out. */
    public Map<Integer, Double> getFractions() {
        Map<Integer, Double> fractions = new TreeMap<>();
        values.forEach((name, value) -> {
            try {
                fractions.put(Integer.parseInt(name), Double.parseDouble(value));
            } catch (NumberFormatException e) {
                // not a category share
            }
        });
        return fractions;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void write(Element parent) {
        Element element = parent.addElement(ELEMENT).addAttribute("version", Integer.toString(version));
        values.forEach((name, value) -> element.addElement("attribute").addAttribute("name", name).setText(value));
    }

    /** Replaces the values by those of the parent's attributes element; none when it has none. */
    public void read(Element parent) {
        values.clear();
        Element element = parent.element(ELEMENT);
        if (element != null) {
            for (Element attribute : element.elements("attribute")) {
                values.put(attribute.attributeValue("name"), attribute.getText());
            }
        }
    }
}
