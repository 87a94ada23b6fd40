/*
 * One row of the lookup of category systems: a short code that is both the @Id and the value
 * getPrimaryKey returns, plus its name.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.tools.persistence.PersistentObject;

/**
 * The category systems a school's categories belong to (acoustic, engine, ...).
 */
public class SchoolCategorySystem3D extends PersistentObject {

    private short schoolCategorySystem3D;
    private String schoolCategorySystem3DName;

    public SchoolCategorySystem3D() {
    }

    public SchoolCategorySystem3D(short schoolCategorySystem3D, String schoolCategorySystem3DName) {
        this.schoolCategorySystem3D = schoolCategorySystem3D;
        this.schoolCategorySystem3DName = schoolCategorySystem3DName;
    }

    /**
     * Boxes the short to a Short; an equals check against an Integer holding the same number is
     * false, so callers must compare with short values.
     */
    @Override
    public Object getPrimaryKey() {
        return schoolCategorySystem3D;
    }

    @Id
    public short getSchoolCategorySystem3D() {
        return schoolCategorySystem3D;
    }

    public void setSchoolCategorySystem3D(short schoolCategorySystem3D) {
        this.schoolCategorySystem3D = schoolCategorySystem3D;
    }

    public String getSchoolCategorySystem3DName() {
        return schoolCategorySystem3DName;
    }

    public void setSchoolCategorySystem3DName(String schoolCategorySystem3DName) {
        this.schoolCategorySystem3DName = schoolCategorySystem3DName;
    }
}
