/*
 * A single mutable slot whose volatile field makes a value set on one thread visible to get on any
 * other.
 */
package no.torteno.tools;

import org.jetbrains.annotations.Nullable;

/**
 * A value that is looked up or made later and then read where it is needed; null until set, and set again at will.
 */
public final class Holder<T> {
    @Nullable
    private volatile T value;

    @Nullable
    public T get() {
        return value;
    }

    public void set(@Nullable T value) {
        this.value = value;
    }
}
