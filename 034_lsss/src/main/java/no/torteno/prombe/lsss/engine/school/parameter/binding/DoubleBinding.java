/*
 * Binds one Double property of an item to XML element text and to JSON. It uses the getter and
 * setter given at construction. Only toJson passes the value through the converter. The XML keeps
 * the raw value and read applies no conversion, so a value written and read back is unchanged.
 */
package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import java.util.function.DoubleUnaryOperator;

import org.dom4j.Element;

public final class DoubleBinding<T> implements Binding<T>
{
    private final Function<T, Double> getter;
    private final BiConsumer<T, Double> setter;
    private final DoubleUnaryOperator converter;

    public DoubleBinding(Function<T, Double> getter, BiConsumer<T, Double> setter, DoubleUnaryOperator converter)
    {
        this.getter = getter;
        this.setter = setter;
        this.converter = converter;
    }

    @Override
    public void write(Element e, T item)
    {
        // A null from the getter fails here with a NullPointerException when it is unboxed.
        e.addText(Double.toString(getter.apply(item)));
    }

    @Override
    public void read(Element e, T item)
    {
        // Double.parseDouble allows surrounding whitespace but throws NumberFormatException on any
        // other non-numeric text.
        double value = Double.parseDouble(e.getText());
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item)
    {
        double value = getter.apply(item);
        // The converter applies only to the JSON output.
        return new DoubleNode(converter.applyAsDouble(value));
    }
}
