/*
 * Composite key of seven numeric parts, compared field by field. Its first six fields share names
 * and types with SchoolMorphology3DPK, with frequency added, so a morphology key's values can be
 * copied over and a frequency appended.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a school's Sv data: the shape and the frequency (0 for all).
 */
public class SchoolData3DPK extends BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short schoolObjectType3D;
    private int sequence;
    private int frequency;

    public SchoolData3DPK() {
    }

    /**
     * Takes schoolObjectType3D before sequence, the reverse of SchoolMorphology3DPK's constructor;
     * a short passed where the int sequence is expected still compiles, so swapped arguments go
     * unnoticed. Example: morphology key (1, 2, 100, 7, 0, 3) becomes data key (1, 2, 100, 7, 3,
     * 0, frequency).
     */
    public SchoolData3DPK(short nation, short platform, int survey, int object3D, short schoolObjectType3D, int sequence, int frequency) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.schoolObjectType3D = schoolObjectType3D;
        this.sequence = sequence;
        this.frequency = frequency;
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

    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * All seven fields must match, and null or another class gives false; hashCode hashes the same
     * seven, so a key mutated while inside a hash collection is lost there.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SchoolData3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D && schoolObjectType3D == k.schoolObjectType3D && sequence == k.sequence && frequency == k.frequency;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D, schoolObjectType3D, sequence, frequency);
    }
}
