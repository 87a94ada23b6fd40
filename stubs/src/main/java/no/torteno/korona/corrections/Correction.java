// Stand-in for the processing engine's category correction: the share of each acoustic category in an object's echo.
package no.torteno.korona.corrections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Fractions by acoustic category id, in the order they were set. Its XML is a "correction" element (enabled) with a
 * "category" child (id, fraction) each.
 */
public class Correction {
    private final Map<Integer, Float> categories = new LinkedHashMap<>();
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The category ids set, in order. */
    public List<Integer> getItems() {
        return new ArrayList<>(categories.keySet());
    }

    /** Fractions by category id; changing the map changes the correction. */
    public Map<Integer, Float> getCategories() {
        return categories;
    }

    public Map<Integer, Float> getFractions() {
        return categories;
    }

    /** Whether any category is set. */
    public boolean isDefined() {
        return !categories.isEmpty();
    }

    public void set(int category, float fraction) {
        categories.put(category, fraction);
    }

    /** The whole echo to one category. */
    public void setCategory(int category) {
        categories.clear();
        categories.put(category, 1f);
    }

    void copyFrom(Correction other) {
        categories.clear();
        categories.putAll(other.categories);
        enabled = other.enabled;
    }

    Element toElement() {
        Element element = DocumentHelper.createElement("correction")
                .addAttribute("enabled", Boolean.toString(enabled));
        categories.forEach((id, fraction) -> element.addElement("category")
                .addAttribute("id", Integer.toString(id)).addAttribute("fraction", Float.toString(fraction)));
        return element;
    }

    void fromElement(Element element) {
        categories.clear();
        enabled = Boolean.parseBoolean(element.attributeValue("enabled", "true"));
        for (Element category : element.elements("category")) {
            categories.put(Integer.parseInt(category.attributeValue("id")),
                    Float.parseFloat(category.attributeValue("fraction")));
        }
    }
}
