/*
 * An abstract validated parameter holding a list whose items share one item converter. In XML it
 * writes one "value" child per item. On reading it takes every child back, logging and skipping
 * items that fail to parse, so a partly bad list still loads. Subclasses supply createItem, which
 * returns an optional-valued parameter.
 */
package no.torteno.tools.param;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.xml.XmlReader;

import org.dom4j.Element;

public abstract class ListValueParameter<T> extends ValidatedParameter {

    private final Converter<T> converter;

    protected ListValueParameter(ParameterName key, List<T> value, Unit unit, String label, Converter<T> converter, Validator<T> validator) {
        // Validators.list pairs the item validator with the item converter, so the whole list is
        // checked at construction and on each setValue.
        super(key, value, unit, label, Validators.list(validator, converter));
        this.converter = converter;
    }

    protected ListValueParameter(ParameterName key, List<T> value, Unit unit, String label, Converter<T> converter) {
        this(key, value, unit, label, converter, Validators.acceptAll());
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public abstract ValueParameter<Optional<T>> createItem(int originIndex, String stationId);

    @Override
    public Element toElement() {
        Element result = newElement();
        // Items are written in list order, each as the text of its own value element.
        for (T v : (List<T>)getValue()) {
            result.addElement("value").addText(converter.format(v));
        }
        return result;
    }

    @Override
    public void fromElement(Element element) {
        // Parse errors for single items are swallowed, but setValue still validates the parsed
        // list and can throw ParameterException.
        setValue(parseList(element));
    }

    public List<T> parseList(Element element) {
        ImmutableList.Builder<T> builder = new ImmutableList.Builder<T>();
        // Every child element is read whatever its tag name, not only value elements.
        for (Element child : element.elements()) {
            try {
                builder.add(converter.parse(child.getText()));
            } catch (Exception e) {
                ErrorLogs.LOG.log(Level.WARNING, "Ignoring invalid value for " + getName() + " at " + XmlReader.getPath(child) + ": " + child.getText(), e);
            }
        }
        return builder.build();
    }

    @Override
    public Object parseElement(Element element) {
        return parseList(element);
    }

}
