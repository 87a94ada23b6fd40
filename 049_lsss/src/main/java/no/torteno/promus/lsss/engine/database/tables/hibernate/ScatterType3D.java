/*
 * Holds one row of the lookup of 3D scatter types: a short code, which is both the JPA @Id and the
 * value getPrimaryKey returns, and its display name.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

/**
 * The scatter types of 3D scatter records (pelagic, ...).
 */
public class ScatterType3D extends PersistentObject {

    private short scatterType3D;
    private String scatterType3DName;

    public ScatterType3D() {
    }

    public ScatterType3D(short scatterType3D, String scatterType3DName) {
        this.scatterType3D = scatterType3D;
        this.scatterType3DName = scatterType3DName;
    }

    /**
     * Returns the code autoboxed to a Short, so a caller comparing it with equals must use a
     * Short; an Integer of the same value is not equal.
     */
    @Override
    public Object getPrimaryKey() {
        return scatterType3D;
    }

    @Id
    public short getScatterType3D() {
        return scatterType3D;
    }

    public void setScatterType3D(short scatterType3D) {
        this.scatterType3D = scatterType3D;
    }

    public String getScatterType3DName() {
        return scatterType3DName;
    }

    public void setScatterType3DName(String scatterType3DName) {
        this.scatterType3DName = scatterType3DName;
    }
}
