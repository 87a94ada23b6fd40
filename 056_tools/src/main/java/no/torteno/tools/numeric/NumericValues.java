/*
 * Boxes a float, mapping NaN and both infinities to null and keeping every finite value, zero
 * included.
 */
package no.torteno.tools.numeric;

import org.jetbrains.annotations.Nullable;

/**
 * Numbers as the database stores them: a value that is not finite (NaN, infinite) is stored as null.
 */
public final class NumericValues {

    private NumericValues() {
    }

    @Nullable
    public static Float of(float value) {
        return Float.isFinite(value) ? value : null;
    }
}
