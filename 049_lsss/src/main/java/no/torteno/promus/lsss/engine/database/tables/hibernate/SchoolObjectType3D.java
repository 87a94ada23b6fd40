/*
 * Lookup row pairing a short code with a name; SchoolMorphology3D links to one, and the same code
 * also sits inside SchoolMorphology3DPK and SchoolData3DPK as a plain short.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

/**
 * The kinds of stored school shapes (detected, corrected or not, kernels, slices).
 */
public class SchoolObjectType3D extends PersistentObject {

    private short schoolObjectType3D;
    private String schoolObjectType3DName;

    public SchoolObjectType3D() {
    }

    public SchoolObjectType3D(short schoolObjectType3D, String schoolObjectType3DName) {
        this.schoolObjectType3D = schoolObjectType3D;
        this.schoolObjectType3DName = schoolObjectType3DName;
    }

    /**
     * Returns the code boxed as a Short, so comparing it by equals with an Integer of the same
     * value gives false.
     */
    @Override
    public Object getPrimaryKey() {
        return schoolObjectType3D;
    }

    @Id
    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public String getSchoolObjectType3DName() {
        return schoolObjectType3DName;
    }

    public void setSchoolObjectType3DName(String schoolObjectType3DName) {
        this.schoolObjectType3DName = schoolObjectType3DName;
    }
}
