/*
 * A validated parameter whose converter ties its value to text. Text from callers and from XML
 * element content is parsed by the converter and then validated by setValue. Formatting goes the
 * other way, for display, help text and XML output. Parse failures surface as ParameterException,
 * and XML loading logs and skips values that fail to parse or validate.
 */
package no.torteno.tools.param;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.ui.icons.OptionIcon;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.xml.XmlReader;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Holds single value of specified type
 */
public class ValueParameter<T> extends ValidatedParameter<T> {

    private final Converter<T> converter;

    public ValueParameter(ParameterName key, T value, Unit unit, String label, Converter<T> converter, Validator<T> validator) {
        super(key, value, unit, label, validator);
        this.converter = converter;
    }

    public ValueParameter(ParameterName key, T value, Unit unit, String label, Converter<T> converter) {
        super(key, value, unit, label);
        this.converter = converter;
    }

    @Override
    public String toString() {
        return getName() + " = " + formatValue();
    }

    public String formatValue() {
        return converter.format(getValue());
    }

    public void setText(String text) {
        // Parsing and validation both throw ParameterException, so callers handle a single
        // exception type for bad text.
        setValue(parse(text));
    }

    private T parse(String text) {
        try {
            return converter.parse(text);
        } catch (Exception e) {
            // Any converter exception, such as a NumberFormatException for "abc" as an integer, is
            // wrapped so that it names this parameter.
            throw new ParameterException(this, e);
        }
    }

    @Override
    public String getHelpText() {
        // The validator builds help text with this parameter's converter, so any options appear in
        // their text form.
        return getValidator().toText(converter);
    }

    @Nullable
    public List<String> getValueTexts() {
        List<T> list = getList();
        if (list == null) {
            return null;
        }
        // Lists.transform returns a lazy view, so each item is formatted again every time it is
        // read.
        return Lists.transform(list, converter::format);
    }

    public List<String> getChoices() {
        return Collections.emptyList();
    }

    public List<String> getOptions() {
        return List.of();
    }

    public List<OptionIcon> getNestedOptions() {
        return List.of();
    }

    @Override
    public Element toElement() {
        // The formatted value becomes the text of the element from newElement, which Parameter
        // gives a fixed tag and a name attribute.
        return newElement().addText(formatValue());
    }

    @Override
    public void fromElement(Element element) {
        try {
            setValue(parseElement(element));
        } catch (ParameterException e) {
            ErrorLogs.LOG.log(Level.WARNING, "Ignoring invalid value for " + getName() + " at " + XmlReader.getPath(element) + ": " + element.getText(), e);
        }
    }

    @Override
    public T parseElement(Element element) {
        return parse(element.getText());
    }
}
