/*
 * Writes one item, and JsonWriter.writeList calls it once for each element.
 */
package no.torteno.tools.util;

public interface JsonItemWriter<T> {

    void write(T item);

}
