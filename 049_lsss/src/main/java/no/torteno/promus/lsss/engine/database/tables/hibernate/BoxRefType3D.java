/*
 * Persistent lookup row pairing a short reference-type code with its display name. The code alone
 * is both the identifier marked with @Id and the value getPrimaryKey reports, so two rows with the
 * same code count as the same key.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

/**
 * The reference systems of a school's bounding box (local, global).
 */
public class BoxRefType3D extends PersistentObject {

    private short boxRefType3D;
    private String boxRefType3DName;

    /**
     * No-argument constructor used by the persistence framework, which then fills the fields
     * through the setters.
     */
    public BoxRefType3D() {
    }

    public BoxRefType3D(short boxRefType3D, String boxRefType3DName) {
        this.boxRefType3D = boxRefType3D;
        this.boxRefType3DName = boxRefType3DName;
    }

    /**
     * The short is autoboxed to a Short here, so the key object compares by the numeric code only.
     */
    @Override
    public Object getPrimaryKey() {
        return boxRefType3D;
    }

    @Id
    public short getBoxRefType3D() {
        return boxRefType3D;
    }

    public void setBoxRefType3D(short boxRefType3D) {
        this.boxRefType3D = boxRefType3D;
    }

    public String getBoxRefType3DName() {
        return boxRefType3DName;
    }

    public void setBoxRefType3DName(String boxRefType3DName) {
        this.boxRefType3DName = boxRefType3DName;
    }
}
