// Stand-in for the processing engine's list value (no.torteno.korona.util.value).
package no.torteno.korona.util.value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.torteno.tools.param.ParameterName;

import org.dom4j.Element;

/**
 * A list of values of a result, kept as child elements of its element; read back through {@link #createItem}.
 */
public class ListValue<T extends Value> extends Value {

    private final List<T> items = new ArrayList<>();

    public ListValue(ParameterName label, String unit, String format) {
        super(label, unit, format);
    }

    public List<T> getItems() {
        return Collections.unmodifiableList(items);
    }

    public List<T> getValues() {
        return getItems();
    }

    public void add(T item) {
        items.add(item);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public List<T> getChildren() {
        return getItems();
    }

    /** A new, empty item read back from the element named {@code label}; a list that reads none returns null. */
    protected Value createItem(ParameterName label, String unit, String format) {
        return createElement(label, unit, format);
    }

    protected Value createElement(ParameterName label, String unit, String format) {
        return null;
    }

    /** A list is a result even when empty (a school with no holes): always set. */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getFormattedValue() {
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(item.getFormattedValue());
        }
        return String.join(" ", texts);
    }

    @Override
    public Element createElement() {
        Element element = org.dom4j.DocumentHelper.createElement(getLabel().getName());
        for (T item : items) {
            element.add(item.createElement());
        }
        return element;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readElement(Element element) {
        items.clear();
        for (Element child : element.elements()) {
            Value item = createItem(new ParameterName(child.getName()), getUnit(), getFormat());
            if (item != null) {
                item.readElement(child);
                items.add((T) item);
            }
        }
    }

    @Override
    protected String toText() {
        return getFormattedValue();
    }

    @Override
    protected void fromText(String text) {
        // the items are read from the child elements
    }
}
