/*
 * Composite key for a scatter object: nation, platform and survey select the survey and object3D
 * numbers the object within it. Its four fields are the common prefix of Scatter3DPK and
 * ScatterData3DPK, which is how child rows point back to their object. Value equality over all
 * four fields supports hashed collections and persistence identity.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a 3D scatter object (a school): survey and object number.
 */
public class ScatterObject3DPK extends BaseSurveyPK {

    /**
     * The same object3D number under a different nation, platform or survey is a different object,
     * since all four fields form the identity.
     */
    private short nation;
    private short platform;
    private int survey;
    private int object3D;

    public ScatterObject3DPK() {
    }

    public ScatterObject3DPK(short nation, short platform, int survey, int object3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
    }

    public short getNation() {
        return nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public int getSurvey() {
        return survey;
    }

    public void setSurvey(int survey) {
        this.survey = survey;
    }

    public int getObject3D() {
        return object3D;
    }

    public void setObject3D(int object3D) {
        this.object3D = object3D;
    }

    /**
     * Any non-ScatterObject3DPK argument, null included, is unequal; keys of child records with
     * matching prefixes are also unequal, being other classes.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScatterObject3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D;
    }

    /**
     * Hashes the same four fields equals compares, so equal keys always land in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D);
    }
}
