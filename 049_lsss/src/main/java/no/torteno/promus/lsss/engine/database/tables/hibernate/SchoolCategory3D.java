/*
 * Stores a school's share of one category as a float, with the whole identity held in a
 * SchoolCategory3DPK; the entity adds no equality of its own, so lookups rely on the key's equals
 * and hashCode.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * The share (in percent) of one category in a school.
 */
public class SchoolCategory3D extends BaseSurveyObject<SchoolCategory3DPK> {

    private SchoolCategory3DPK compId;
    /**
     * A primitive, so an unset share reads 0, not null.
     */
    private float fraction;

    public SchoolCategory3D() {
    }

    public SchoolCategory3D(SchoolCategory3DPK compId, float fraction) {
        this.compId = compId;
        this.fraction = fraction;
    }

    @Override
    @Id
    public SchoolCategory3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolCategory3DPK compId) {
        this.compId = compId;
    }

    public float getFraction() {
        return fraction;
    }

    public void setFraction(float fraction) {
        this.fraction = fraction;
    }
}
