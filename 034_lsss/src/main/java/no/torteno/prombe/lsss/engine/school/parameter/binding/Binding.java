/*
 * Moves one value of an item: write stores it in an XML element, read sets it on the item from
 * such an element, and toJson returns it as a Jackson node.
 */
package no.torteno.prombe.lsss.engine.school.parameter.binding;

import com.fasterxml.jackson.databind.JsonNode;

import org.dom4j.Element;

/**
 * One value of an item, written to and read from an XML element, and exported to JSON.
 */
public interface Binding<T>
{
    void write(Element e, T item);

    void read(Element e, T item);

    JsonNode toJson(T item);
}
