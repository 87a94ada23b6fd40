/*
 * Persistent single-value row: one float per key, where ScatterData3DPK locates the value within a
 * Scatter3D record. There are no relations back to the parent record, and the link exists only
 * through the shared key fields.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * The Sv of one grid cell of a 3D scatter record, per frequency and acoustic category.
 */
public class ScatterData3D extends BaseSurveyObject<ScatterData3DPK> {

    private ScatterData3DPK compId;
    /**
     * Stored as given; nothing here ties it to the parent record's own sv field.
     */
    private float sv;

    public ScatterData3D() {
    }

    public ScatterData3D(ScatterData3DPK compId, float sv) {
        this.compId = compId;
        this.sv = sv;
    }

    @Override
    @Id
    public ScatterData3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterData3DPK compId) {
        this.compId = compId;
    }

    public float getSv() {
        return sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }
}
