/*
 * Binds a Vector3 property of an item to XML as "x", "y" and "z" attributes and to JSON as an
 * object with the same keys. It uses the getter and setter given at construction. read builds a
 * new Vector3 from the three parsed floats and hands it to the setter. Only toJson passes the
 * components through the converter, each one separately. XML therefore keeps the raw values and
 * round-trips them unchanged.
 */
package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.BiConsumer;
import java.util.function.Function;

import java.util.function.DoubleUnaryOperator;
import no.torteno.tools.math.geometry.Vector3;

import org.dom4j.Element;

public final class VectorBinding<T> implements Binding<T>
{
    private final Function<T, Vector3> getter;
    private final BiConsumer<T, Vector3> setter;
    private final DoubleUnaryOperator converter;

    public VectorBinding(Function<T, Vector3> getter, BiConsumer<T, Vector3> setter, DoubleUnaryOperator converter)
    {
        this.getter = getter;
        this.setter = setter;
        this.converter = converter;
    }

    @Override
    public void write(Element e, T item)
    {
        Vector3 value = getter.apply(item);
        // The components are written as floats through Float.toString, all three on the same
        // element.
        e.addAttribute("x", Float.toString(value.getX())).addAttribute("y", Float.toString(value.getY()))
                .addAttribute("z", Float.toString(value.getZ()));
    }

    @Override
    public void read(Element e, T item)
    {
        // A missing attribute gives null to Float.parseFloat, which throws before the setter is
        // called, so the item is left untouched.
        float x = Float.parseFloat(e.attributeValue("x"));
        float y = Float.parseFloat(e.attributeValue("y"));
        float z = Float.parseFloat(e.attributeValue("z"));
        Vector3 value = new Vector3(x, y, z);
        setter.accept(item, value);
    }

    @Override
    public JsonNode toJson(T item)
    {
        Vector3 value = getter.apply(item);
        // The converter maps each component on its own. For example, with an identity converter,
        // (1, 2, 3) becomes {"x":1.0,"y":2.0,"z":3.0}.
        return new ObjectNode(JsonNodeFactory.instance)
                .put("x", converter.applyAsDouble(value.getX()))
                .put("y", converter.applyAsDouble(value.getY()))
                .put("z", converter.applyAsDouble(value.getZ()));
    }
}
