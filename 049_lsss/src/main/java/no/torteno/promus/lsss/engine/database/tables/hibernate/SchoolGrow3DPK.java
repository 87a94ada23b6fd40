/*
 * Composite key of four numeric parts compared field by field, so a given grow code can recur
 * across surveys but names one row within a nation, platform and survey.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a school growing setting: survey and code.
 */
public class SchoolGrow3DPK extends BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int schoolGrowCode;

    public SchoolGrow3DPK() {
    }

    public SchoolGrow3DPK(short nation, short platform, int survey, int schoolGrowCode) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.schoolGrowCode = schoolGrowCode;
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

    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

    /**
     * Example: (1, 2, 100, 5) equals another key built from the same four values and differs from
     * (1, 2, 101, 5); null or another class gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SchoolGrow3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && schoolGrowCode == k.schoolGrowCode;
    }

    /**
     * Uses the same four fields as equals so equal keys hash equally; changing a field with its
     * setter after the key is in a hash collection hides it there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, schoolGrowCode);
    }
}
