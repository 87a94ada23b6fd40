/*
 * Enumerates four category types, each holding a short code from 1 to 4 that getCode returns; the
 * int constructor argument is narrowed to short.
 */
package no.torteno.promus.lsss.database;

public enum CategoryType {

    /**
     * Acoustic category
     */
    ACOUSTIC_CATEGORY(1),
    /**
     * Korona category
     */
    KORONA_CATEGORY(2),
    /**
     * Promus category
     */
    PROMUS_CATEGORY(3),
    /**
     * Movies category
     */
    MOVIES_CATEGORY(4);

    private final short code;

    private CategoryType(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }


}
