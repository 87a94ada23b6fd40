/*
 * A functional interface that takes one element and returns nothing, declared with an exception
 * type parameter.
 */
package no.torteno.tools.util;

@FunctionalInterface
public interface ThrowingConsumer<T, E extends Throwable> {

    public void accept(T element);

}
