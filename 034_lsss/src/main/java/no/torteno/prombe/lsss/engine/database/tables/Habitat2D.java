/*
 * Pairs each 2D habitat constant with a short code; fromCode scans values() for a match and
 * returns null when no constant has that code.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import org.jetbrains.annotations.Nullable;

public enum Habitat2D {
    PELAGIC_2D(1000),
    BOTTOM_2D(2000);

    private final short code;

    private Habitat2D(int code) { this.code = (short)code; }

    public short getCode() { return this.code; }

    @Nullable
    public static Habitat2D fromCode(short code) {
        for (Habitat2D h : Habitat2D.values()) {
            if (h.code == code)
                return h;
        }

        return null;
    }
}
