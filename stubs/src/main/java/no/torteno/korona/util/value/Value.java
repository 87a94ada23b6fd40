// Stand-in for the processing engine's values (no.torteno.korona.util.value): a named, formatted value of a
// result table, kept in XML.
package no.torteno.korona.util.value;

import no.torteno.tools.node.Node;
import no.torteno.tools.param.ParameterName;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A value of a result: written as an element named by its label holding its text, and read back from it.
 */
public abstract class Value extends Node {

    /**
     * @param unit   the unit of the value's column
     * @param format the display format of the value's column; this stand-in shows no table, so neither is kept
     */
    protected Value(ParameterName label, String unit, String format) {
        super(label);
    }

    /** Whether the value has been set. */
    public abstract boolean isValid();

    /** The key of the value's column: its label's name. */
    public String getKey() {
        return getLabel().getName();
    }

    /** The width of the value's column, in characters. */
    public int getWidth() {
        return 10;
    }

    /** The value as text, the form {@link #fromText} reads. */
    protected abstract String toText();

    protected abstract void fromText(String text);

    @Override
    public Element createElement() {
        Element element = DocumentHelper.createElement(getLabel().getName());
        if (isValid()) {
            element.setText(toText());
        }
        return element;
    }

    @Override
    public void readElement(Element element) {
        if (!element.getTextTrim().isEmpty()) {
            fromText(element.getTextTrim());
        }
    }
}
