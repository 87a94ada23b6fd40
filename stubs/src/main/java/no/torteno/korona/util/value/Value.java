// Stand-in for the processing engine's values (no.torteno.korona.util.value): a named, formatted value of a
// result table, kept in XML.
package no.torteno.korona.util.value;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import no.torteno.tools.node.Node;
import no.torteno.tools.param.ParameterName;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A value of a result: written as an element named by its label holding its text, and read back from it.
 */
public abstract class Value extends Node {

    private final String unit;
    private final String format;

    /**
     * @param unit   the unit of the value's column
     * @param format the display format of the value's column (a {@link String#format} pattern)
     */
    protected Value(ParameterName label, String unit, String format) {
        super(label);
        this.unit = unit;
        this.format = format;
    }

    /** The value's label (its name and title). */
    public ParameterName getName() {
        return getLabel();
    }

    public String getUnit() {
        return unit;
    }

    public String getFormat() {
        return format;
    }

    /** A number in the value's display format. */
    public String format(double number) {
        return format == null || format.isEmpty() ? Double.toString(number) : String.format(Locale.ROOT, format, number);
    }

    /** The value as shown in a table: empty until set. */
    public String getFormattedValue() {
        return isValid() ? toText() : "";
    }

    /** The column titles the value fills. */
    public List<String> getLabels() {
        return List.of(getLabel().getText());
    }

    /** The texts of the columns the value fills. */
    public List<String> getValueTexts() {
        return List.of(getFormattedValue());
    }

    /** The widths of the columns the value fills, in characters: its width each. */
    public List<Integer> getWidths() {
        return Collections.nCopies(getLabels().size(), getWidth());
    }

    /** Whether the value is shown in value lists. */
    public boolean isDisplayed() {
        return true;
    }

    /** Whether the user may edit the value. */
    public boolean isEditable() {
        return true;
    }

    /** Whether the value is kept in the result's XML. */
    public boolean isPersistent() {
        return true;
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
