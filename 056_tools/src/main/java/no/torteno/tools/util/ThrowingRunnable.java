/*
 * A functional interface with one no-argument run method, declared with an exception type
 * parameter.
 */
package no.torteno.tools.util;

@FunctionalInterface
public interface ThrowingRunnable<E extends Throwable> {

    public void run();

}
