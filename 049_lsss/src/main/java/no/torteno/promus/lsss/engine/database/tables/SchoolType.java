/*
 * Maps the short scatter-type codes stored with 3D scatter records to enum constants and back.
 * getCode gives a constant's code, and fromCode scans every constant in declaration order for a
 * match.
 */
package no.torteno.promus.lsss.engine.database.tables;

import org.jetbrains.annotations.Nullable;

/**
 * The scatter types of 3D scatter records (the ScatterType3D codes): scatter of the pelagic
 * schools, and scatter along the bottom.
 */
public enum SchoolType {
    PELAGIC(1),
    BOTTOM(2);

    private final short code;

    SchoolType(int code) {
        // The int literal is narrowed to short, which holds both codes 1 and 2 unchanged.
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }

    /**
     * The type of a code, or null for a code that is no type.
     */
    @Nullable
    public static SchoolType fromCode(short code) {
        for (SchoolType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        // Any unmatched code, such as 0 or 3, ends here, so callers must check the result for
        // null.
        return null;
    }
}
