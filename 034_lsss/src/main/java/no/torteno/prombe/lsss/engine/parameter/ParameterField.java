/*
 * Describes one named parameter with a unit, and passes all XML and JSON conversion of its value
 * to the Binding. The serializer uses getLabel as the element name when it reads and writes the
 * value, so renaming a parameter changes the XML layout.
 */
package no.torteno.prombe.lsss.engine.parameter;

import com.fasterxml.jackson.databind.JsonNode;

import no.torteno.prombe.lsss.engine.school.parameter.binding.Binding;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

import org.dom4j.Element;

public abstract class ParameterField<C extends SampleValue> {
    private final ParameterName name;
    private final Unit unit;
    private final Binding<C> codec;

    protected ParameterField(
            ParameterName name, Unit unit, Binding<C> codec) {
        this.name = name;
        this.unit = unit;
        this.codec = codec;
    }

    public ParameterName getName() {
        return name;
    }

    public String getLabel() {
        return name.getName();
    }

    public Unit getUnit() {
        return unit;
    }

    /**
     * Writes the parameter into the given element. readXml is the inverse and fills the holder in
     * place.
     */
    public void writeXml(Element element, C value) {
        codec.write(element, value);
    }

    public void readXml(Element element, C value) {
        codec.read(element, value);
    }

    public JsonNode toJson(C value) {
        return codec.toJson(value);
    }
}
