/*
 * A callback that writes the contents of an object or array; JsonWriter adds the enclosing braces
 * or brackets.
 */
package no.torteno.tools.util;

public interface JsonWritable {

    void write();

}
