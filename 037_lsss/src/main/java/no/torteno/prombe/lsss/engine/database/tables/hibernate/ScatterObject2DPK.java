/*
 * Holds a five-part numeric key (nation, platform, survey, 2D type and 2D object) for a scatter 2D
 * object, built on BaseSurveyPK. The empty constructor and the setters let the key be filled one
 * field at a time, while the full constructor sets all five at once. Equality and hashing compare
 * the five values, so two separately built keys with the same numbers match.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

public class ScatterObject2DPK
        extends BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private short type2D;
    private int object2D;

    public ScatterObject2DPK() {
    }

    public ScatterObject2DPK(short nation, short platform, int survey,
            short type2D, int object2D) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.type2D = type2D;
        this.object2D = object2D;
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

    public short getType2D() {
        return type2D;
    }

    public void setType2D(short type2D) {
        this.type2D = type2D;
    }

    public int getObject2D() {
        return object2D;
    }

    public void setObject2D(int object2D) {
        this.object2D = object2D;
    }

    @Override
    public String toString() {
        return "ScatterObject2DPK{"
                + "mNation=" + nation
                + ", mPlatform=" + platform
                + ", mSurvey=" + survey
                + ", mType2D=" + type2D
                + ", mObject2D=" + object2D
                + '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The instanceof test also returns false for null, and it accepts subclass instances.
        if (!(obj instanceof ScatterObject2DPK)) {
            return false;
        }
        ScatterObject2DPK other = (ScatterObject2DPK) obj;

        // Only the five fields declared here are compared; nothing inherited from BaseSurveyPK
        // takes part.
        return nation == other.nation
                && platform == other.platform
                && survey == other.survey
                && type2D == other.type2D
                && object2D == other.object2D;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal keys give equal hashes.
        // Changing a field after the key is placed in a hash-based collection changes its hash.
        return Objects.hash(nation, platform, survey, type2D, object2D);
    }

}
