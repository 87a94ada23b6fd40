/*
 * Maps each 2D data set to its short type code; PROMBE_DATA_2D has code 1, narrowed from int in
 * the constructor.
 */
package no.torteno.prombe.lsss.engine.database.tables;

/**
 * The 2D data sets a ScatterObject2D belongs to, by its type2D code.
 */
public enum DataSet2D {
    PROMBE_DATA_2D(1);

    private final short code;

    DataSet2D(int code) {
        this.code = (short) code;
    }

    public short getCode() {
        return code;
    }
}
