// Stand-in for the processing engine's corrections of an object: a fixed number of category corrections.
package no.torteno.korona.corrections;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.source.DataContext;

import org.dom4j.Element;

/**
 * Its XML is a "corrections" element holding each correction in order.
 */
public class CorrectionSet {
    public static final String ELEMENT_NAME = "corrections";
    private final DataContext context;
    private final List<Correction> items = new ArrayList<>();

    /**
     * @param context the data the object lies in
     * @param count   the number of corrections
     */
    public CorrectionSet(DataContext context, int count) {
        this.context = context;
        for (int i = 0; i < count; i++) {
            items.add(new Correction());
        }
    }

    public DataContext getContext() {
        return context;
    }

    public List<Correction> getItems() {
        return items;
    }

    /**
     * Adds the corrections' element to the parent.
     *
     * @param definedOnly leave out an element when no correction has a category set
     */
    public void writeTo(Element parent, boolean definedOnly) {
        if (definedOnly && items.stream().noneMatch(Correction::isDefined)) {
            return;
        }
        Element element = parent.addElement(ELEMENT_NAME);
        items.forEach(item -> element.add(item.toElement()));
    }

    /** Reads the corrections from the parent's element; none are changed when it has none. */
    public void readFrom(Element parent) {
        Element element = parent.element(ELEMENT_NAME);
        if (element == null) {
            return;
        }
        List<Element> read = element.elements("correction");
        for (int i = 0; i < Math.min(read.size(), items.size()); i++) {
            items.get(i).fromElement(read.get(i));
        }
    }

    public void copyFrom(CorrectionSet other) {
        for (int i = 0; i < Math.min(items.size(), other.items.size()); i++) {
            items.get(i).copyFrom(other.items.get(i));
        }
    }
}
