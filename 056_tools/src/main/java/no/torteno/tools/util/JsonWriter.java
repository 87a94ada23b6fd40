/*
 * Wraps a Jackson JsonGenerator so nested objects and arrays are written through callbacks. Each
 * method writes an optional field name and the opening token, lets the callback or item writer
 * emit the contents to the same generator, then writes the closing token. @SneakyThrows lets the
 * generator's IOException pass up without being declared.
 */
package no.torteno.tools.util;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.Collection;

import lombok.SneakyThrows;

public class JsonWriter {

    private final JsonGenerator generator;

    public JsonWriter(JsonGenerator generator) {
        this.generator = generator;
    }

    @SneakyThrows
    public void writeObjectField(String name, JsonWritable writable) {
        // Jackson accepts a field name only inside an object, so the ...Field methods must be
        // called from within an enclosing writeObject callback.
        generator.writeFieldName(name);
        writeObject(writable);
    }

    @SneakyThrows
    public void writeObject(JsonWritable writable) {
        generator.writeStartObject();
        // The callback must write through this same generator. The end token is written only if
        // the callback returns normally.
        writable.write();
        generator.writeEndObject();
    }

    @SneakyThrows
    public void writeArrayField(String name, JsonWritable writable) {
        generator.writeFieldName(name);
        writeArray(writable);
    }

    @SneakyThrows
    public void writeArray(JsonWritable writable) {
        generator.writeStartArray();
        writable.write();
        generator.writeEndArray();
    }

    @SneakyThrows
    public <T> void writeListField(String name, Collection<T> list, JsonItemWriter<T> writer) {
        generator.writeFieldName(name);
        writeList(list, writer);
    }

    @SneakyThrows
    public <T> void writeList(Collection<T> list, JsonItemWriter<T> writer) {
        generator.writeStartArray();
        for (T item : list) {
            writer.write(item);
        }
        generator.writeEndArray();
    }

}
