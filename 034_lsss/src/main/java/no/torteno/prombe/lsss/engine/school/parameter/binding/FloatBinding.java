/*
 * Binds one Float property of an item to XML element text and to JSON through the given getter and
 * setter. The XML text is the raw float. The JSON value is widened to double and passed through
 * the converter, and read applies no conversion.
 */
package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DoubleNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import java.util.function.DoubleUnaryOperator;

import org.dom4j.Element;

public final class FloatBinding<T> implements Binding<T>
{
    private final Function<T, Float> getter;
    private final BiConsumer<T, Float> setter;
    private final DoubleUnaryOperator converter;

    public FloatBinding(Function<T, Float> getter, BiConsumer<T, Float> setter, DoubleUnaryOperator converter)
    {
        this.getter = getter;
        this.setter = setter;
        this.converter = converter;
    }

    @Override
    public void write(Element e, T item)
    {
        // Float.toString writes the shortest text that parses back to the same float.
        e.addText(Float.toString(getter.apply(item)));
    }

    @Override
    public void read(Element e, T item)
    {
        float value = Float.parseFloat(e.getText());
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item)
    {
        float value = getter.apply(item);
        // Widening exposes float error. For example, 0.1f reaches the converter as
        // 0.10000000149011612.
        return new DoubleNode(converter.applyAsDouble(value));
    }
}
