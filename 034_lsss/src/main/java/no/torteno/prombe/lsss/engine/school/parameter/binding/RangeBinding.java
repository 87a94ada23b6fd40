/*
 * Binds a FloatInterval property of an item to XML as "min" and "max" attributes holding its lo
 * and hi bounds, and to JSON as an object with the same two keys. Only toJson passes the bounds
 * through the converter, each one separately. read parses the raw attributes back and hands
 * FloatInterval.of the result, so values written and read back are unchanged.
 */
package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import java.util.function.DoubleUnaryOperator;
import no.torteno.tools.range.FloatInterval;

import org.dom4j.Element;

public final class RangeBinding<T> implements Binding<T>
{
    private final Function<T, FloatInterval> getter;
    private final BiConsumer<T, FloatInterval> setter;
    private final DoubleUnaryOperator converter;

    public RangeBinding(Function<T, FloatInterval> getter, BiConsumer<T, FloatInterval> setter, DoubleUnaryOperator converter)
    {
        this.getter = getter;
        this.setter = setter;
        this.converter = converter;
    }

    @Override
    public void write(Element e, T item)
    {
        FloatInterval value = getter.apply(item);
        // Both bounds go on the same element, so one element holds the whole interval.
        e.addAttribute("min", Float.toString(value.lo)).addAttribute("max", Float.toString(value.hi));
    }

    @Override
    public void read(Element e, T item)
    {
        // If an attribute is missing, attributeValue returns null and Float.parseFloat throws a
        // NullPointerException. Non-numeric text throws NumberFormatException.
        FloatInterval value = FloatInterval.of(
                Float.parseFloat(e.attributeValue("min")),
                Float.parseFloat(e.attributeValue("max")));
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item)
    {
        FloatInterval value = getter.apply(item);
        // The converter is applied to each bound. For example, with a converter that doubles, lo
        // 1.5 and hi 3 give {"min":3.0,"max":6.0}.
        return new ObjectNode(JsonNodeFactory.instance)
                .put("min", converter.applyAsDouble(value.lo))
                .put("max", converter.applyAsDouble(value.hi));
    }
}
