/*
 * Composite key of six numeric parts compared field by field; SchoolMorphology3D and
 * SchoolPosition3D both use it as their @Id, so a position shares its shape's key. SchoolData3DPK
 * repeats these six fields, in a different constructor order, and adds a frequency.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a school shape: the object, the sequence (0 the whole school, 1.. its pings) and the shape's kind.
 */
public class SchoolMorphology3DPK extends BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private int sequence;
    private short schoolObjectType3D;

    public SchoolMorphology3DPK() {
    }

    /**
     * Takes sequence before schoolObjectType3D; SchoolData3DPK's constructor has them the other
     * way round.
     */
    public SchoolMorphology3DPK(short nation, short platform, int survey, int object3D, int sequence, short schoolObjectType3D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.sequence = sequence;
        this.schoolObjectType3D = schoolObjectType3D;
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

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public short getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(short schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    /**
     * Null or another class gives false, and all six fields must match: (1, 2, 100, 7, 0, 3) and
     * (1, 2, 100, 7, 1, 3) are different keys because sequence differs.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SchoolMorphology3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D && sequence == k.sequence && schoolObjectType3D == k.schoolObjectType3D;
    }

    /**
     * Hashes exactly the fields equals compares, so equal keys get equal hashes; a key must not be
     * changed while held in a HashMap or HashSet.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D, sequence, schoolObjectType3D);
    }
}
