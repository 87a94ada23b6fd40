/*
 * Double-checked lazy creation: the volatile field is read without a lock, and the lock is taken
 * only while the value is still null.
 */
package no.torteno.tools.ui;

import java.util.function.Supplier;

/**
 * A value made by its factory on first use, and kept.
 */
public class LazyValue<T> {
    private final Supplier<T> factory;
    private volatile T value;

    public LazyValue(Supplier<T> factory) {
        this.factory = factory;
    }

    public T get() {
        T made = value;
        if (made == null) {
            synchronized (this) {
                made = value;
                // If the factory returns null, nothing is kept: the next get calls it again and
                // isCreated stays false.
                if (made == null) {
                    made = factory.get();
                    value = made;
                }
            }
        }
        return made;
    }

    public boolean isCreated() {
        return value != null;
    }
}
