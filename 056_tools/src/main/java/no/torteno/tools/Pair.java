/*
 * An immutable holder of two values of any types that compares and hashes by both values; each
 * value has two getters that return the same field.
 */
package no.torteno.tools;

import java.util.Objects;

/**
 * Two values; equal when both are equal.
 */
public final class Pair<A, B> {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    /** The first value, as {@link #getFirst}. */
    public A first() {
        return first;
    }

    /** The second value, as {@link #getSecond}. */
    public B second() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Null values are allowed through Objects.equals, and pairs with different type arguments
        // are equal when their values are.
        return o instanceof Pair<?, ?> other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so equal pairs always hash alike.
        return Objects.hash(first, second);
    }
}
