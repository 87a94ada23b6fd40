/*
 * Composite key for Preprocess3D rows: nation, platform and survey select the survey, and
 * preprocessCode selects one entry within it. Value equality over all four fields lets the key
 * serve in hashed collections and in persistence identity checks.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a preprocessing description: survey and code.
 */
public class Preprocess3DPK extends BaseSurveyPK {

    /**
     * The nation, platform and survey triple recurs at the front of every composite key in this
     * package, so rows of one survey share these three values.
     */
    private short nation;
    private short platform;
    private int survey;
    private int preprocessCode;

    public Preprocess3DPK() {
    }

    public Preprocess3DPK(short nation, short platform, int survey, int preprocessCode) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.preprocessCode = preprocessCode;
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

    public int getPreprocessCode() {
        return preprocessCode;
    }

    public void setPreprocessCode(int preprocessCode) {
        this.preprocessCode = preprocessCode;
    }

    /**
     * Two keys are equal only when all four fields match, and any object that is not a
     * Preprocess3DPK, including null, fails the instanceof test and gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Preprocess3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && preprocessCode == k.preprocessCode;
    }

    /**
     * Hashes the same four fields that equals compares, so equal keys always hash alike; the key
     * must not be mutated while stored in a hashed set or map.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, preprocessCode);
    }
}
