package no.torteno.promus.lsss.database;

/**
 * List of Promus data types.
 */
public enum PromusDataType {

    /**
     * Scattered Fish Data
     */
    PROMUS_SCATTERED_FISH_DATA(23000),
    /**
     * Scatter Object School
     */
    PROMUS_SCATTER_OBJECT_SCHOOL(29000);
    /**
     * Both 23000 and 29000 are below 32767, so the short cast keeps them unchanged.
     */
    private final short code;

    private PromusDataType(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }
}
