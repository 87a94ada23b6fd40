/*
 * A two-way mapping between a typed value and its text form.
 */
package no.torteno.tools.param;

public interface Converter<T> {

    T parse(String text);

    String format(T value);
}
