/*
 * Pairs each Jackson start call with its end around a Block, so blocks that call this writer again
 * build nested JSON.
 */
package no.torteno.tools.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * Writes JSON objects and arrays around blocks that write their content, so each start has its end.
 */
public class JsonBlockWriter {

    /**
     * Writes the content of an object or array.
     */
    @FunctionalInterface
    public interface Block {
        void write() throws IOException;
    }

    private final JsonGenerator out;

    public JsonBlockWriter(JsonGenerator out) {
        this.out = out;
    }

    public void writeObject(Block content) throws IOException {
        out.writeStartObject();
        // If the block throws, the end is never written and the exception passes out of this
        // method.
        content.write();
        out.writeEndObject();
    }

    public void writeObject(String name, Block content) throws IOException {
        // Writes the field name and its opening brace, so this call belongs inside an object.
        out.writeObjectFieldStart(name);
        content.write();
        out.writeEndObject();
    }

    public void writeArray(String name, Block content) throws IOException {
        // Writes the field name and an opening bracket; the block writes the array's elements.
        out.writeArrayFieldStart(name);
        content.write();
        out.writeEndArray();
    }
}
