/*
 * Maps one school grow code within a survey to its settings text, with the whole identity held in
 * the SchoolGrow3DPK key; SchoolDetect3D holds both such a code and a reference to one of these
 * rows.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * The growing settings (as text) schools of a survey were grown with, one code each.
 */
public class SchoolGrow3D extends BaseSurveyObject<SchoolGrow3DPK> {

    private SchoolGrow3DPK compId;
    /**
     * Stored as one String with no parsing here; null when built by the no-argument constructor
     * and never set.
     */
    private String schoolGrowSettings;

    public SchoolGrow3D() {
    }

    public SchoolGrow3D(SchoolGrow3DPK compId, String schoolGrowSettings) {
        this.compId = compId;
        this.schoolGrowSettings = schoolGrowSettings;
    }

    @Override
    @Id
    public SchoolGrow3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolGrow3DPK compId) {
        this.compId = compId;
    }

    public String getSchoolGrowSettings() {
        return schoolGrowSettings;
    }

    public void setSchoolGrowSettings(String schoolGrowSettings) {
        this.schoolGrowSettings = schoolGrowSettings;
    }
}
