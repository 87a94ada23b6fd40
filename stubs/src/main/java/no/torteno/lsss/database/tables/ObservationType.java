// Stand-in for the desktop host database's observation types: what an Observation row was stored for.
package no.torteno.lsss.database.tables;

public enum ObservationType {
    /** One ping of a 3D school. */
    PING(1),
    SCATTERED_FISH_DATA_2D(20);

    private final short code;

    ObservationType(int code) {
        this.code = (short) code;
    }

    /**
     * The value of the observationType column.
     */
    public short getCode() {
        return code;
    }
}
