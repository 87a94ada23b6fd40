package no.torteno.prombe.lsss.engine.report.model;

import com.fasterxml.jackson.databind.JsonNode;

import no.torteno.prombe.lsss.engine.schools.parameters.codec.ValueCodec;
import no.torteno.tools.meta.Identifier;
import no.torteno.tools.meta.Unit;

import org.dom4j.Element;

/**
 * Binds one named report parameter with its unit to a codec that moves a field of the value holder
 * C to and from XML or JSON. The serializer uses getName as the XML element name, so names must
 * stay stable for stored XML to read back. writeXml and readXml pass the element and the holder
 * straight to the codec; toJson returns the codec's JSON for the holder.
 */
public abstract class ParameterBinding<C extends ParamBase> {
    private final Identifier key;
    private final Unit unit;
    private final ValueCodec<C> codec;

    protected ParameterBinding(Identifier key, Unit unit, ValueCodec<C> codec) {
        this.key = key;
        this.unit = unit;
        this.codec = codec;
    }

    public Identifier getKey() {
        return this.key;
    }

    public String getName() {
        // The identifier's name doubles as the XML element name in writeSections and readSections.
        return this.key.getName();
    }

    public Unit getUnit() {
        return this.unit;
    }

    public void writeXml(Element element, C values) {
        this.codec.write(element, values);
    }

    public void readXml(Element element, C values) {
        this.codec.read(element, values);
    }

    public JsonNode toJson(C values) {
        return this.codec.toJson(values);
    }
}
