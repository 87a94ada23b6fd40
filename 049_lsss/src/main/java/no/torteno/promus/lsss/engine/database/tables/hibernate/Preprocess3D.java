/*
 * Persistent row holding one preprocessing-settings text, identified by a composite
 * Preprocess3DPK. It carries no relations and no logic, and the whole identity lives in compId.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * The preprocessing chains (as text) schools of a survey were grown on, one code each.
 */
public class Preprocess3D extends BaseSurveyObject<Preprocess3DPK> {

    private Preprocess3DPK compId;
    private String preprocessSettings;

    /**
     * No-argument constructor for the persistence framework, which leaves compId null until
     * setCompId is called.
     */
    public Preprocess3D() {
    }

    public Preprocess3D(Preprocess3DPK compId, String preprocessSettings) {
        this.compId = compId;
        this.preprocessSettings = preprocessSettings;
    }

    /**
     * Mapped as the identifier, so changing any field of the returned key after saving changes
     * which row this object claims to be.
     */
    @Override
    @Id
    public Preprocess3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(Preprocess3DPK compId) {
        this.compId = compId;
    }

    public String getPreprocessSettings() {
        return preprocessSettings;
    }

    public void setPreprocessSettings(String preprocessSettings) {
        this.preprocessSettings = preprocessSettings;
    }
}
