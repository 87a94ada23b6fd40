package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import no.torteno.tools.convert.ValueConverter;
import no.torteno.tools.range.FloatRange;

import org.dom4j.Element;

/**
 * XML keeps raw min and max as attributes with no element text. JSON passes each bound through the
 * converter separately.
 */
public final class RangeBinding<T> implements Binding<T>
{
    private final Function<T, FloatRange> getter;
    private final BiConsumer<T, FloatRange> setter;
    private final ValueConverter converter;

    public RangeBinding(Function<T, FloatRange> getter, BiConsumer<T, FloatRange> setter, ValueConverter converter)
    {
        this.getter = getter;
        this.setter = setter;
        this.converter = converter;
    }

    @Override
    public void write(Element e, T item)
    {
        FloatRange value = getter.apply(item);
        e.addAttribute("min", Float.toString(value.min)).addAttribute("max", Float.toString(value.max));
    }

    @Override
    public void read(Element e, T item)
    {
        // A missing min or max attribute makes Float.parseFloat throw NullPointerException.
        FloatRange value = FloatRange.of(
                Float.parseFloat(e.attributeValue("min")),
                Float.parseFloat(e.attributeValue("max")));
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item)
    {
        FloatRange value = getter.apply(item);
        return new ObjectNode(JsonNodeFactory.instance)
                .put("min", converter.applyAsDouble(value.min))
                .put("max", converter.applyAsDouble(value.max));
    }
}
