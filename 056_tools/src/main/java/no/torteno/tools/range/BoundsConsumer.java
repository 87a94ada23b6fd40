package no.torteno.tools.range;

/**
 * An operation consuming two arguments.
 *
 * <p>
 * This is a functional interface whose functional method is
 * {@link #accept(Object,Object)}.</p>
 *
 * @param <K> The type of bounds used
 *
 * @see java.util.function.Consumer
 */
@FunctionalInterface
public interface BoundsConsumer<K> {

    /**
     * Performs this operation on the given two arguments.
     *
     * @param a an input argument
     * @param b a second input argument
     */
    void accept(K a, K b);

}
