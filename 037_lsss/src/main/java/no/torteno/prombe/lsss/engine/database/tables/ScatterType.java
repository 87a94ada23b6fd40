/*
 * Maps the two 2D scatter kinds to numeric codes stored as short. fromCode scans both values and
 * returns null for any unmatched code, such as 1500.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import org.jetbrains.annotations.Nullable;

public enum ScatterType {
    PELAGIC_2D(1000),
    BOTTOM_2D(2000);

    private final short code;
    
    ScatterType(int code) {
        this.code = (short) code;
    }
    
    public short getCode() {
        return code;
    }
    
    public @Nullable static ScatterType fromCode(short code) {
        for (ScatterType st : values()) {
            if (st.getCode() == code) {
                return st;
            }
        }
        return null;
    }
}
