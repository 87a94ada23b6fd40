/*
 * Composite key of six numeric parts, compared field by field so that two separately built keys
 * naming the same survey, object, category type and category count as one row. The first four
 * parts share names and types with the other 3D keys here, and the constructor takes all six in
 * field order.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyPK;

/**
 * Key of a school's category share: the object, the category system and the category.
 */
public class SchoolCategory3DPK extends BaseSurveyPK {

    private short nation;
    private short platform;
    private int survey;
    private int object3D;
    private short categoryType;
    private int acousticCategory;

    public SchoolCategory3DPK() {
    }

    public SchoolCategory3DPK(short nation, short platform, int survey, int object3D, short categoryType, int acousticCategory) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.object3D = object3D;
        this.categoryType = categoryType;
        this.acousticCategory = acousticCategory;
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

    public short getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(short categoryType) {
        this.categoryType = categoryType;
    }

    public int getAcousticCategory() {
        return acousticCategory;
    }

    public void setAcousticCategory(int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    /**
     * Pattern-matching instanceof gives false for null or any other class, and all six fields must
     * match: (1, 2, 100, 7, 3, 42) equals a new key built from the same values but not one with
     * acousticCategory 43.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SchoolCategory3DPK k && nation == k.nation && platform == k.platform && survey == k.survey && object3D == k.object3D && categoryType == k.categoryType && acousticCategory == k.acousticCategory;
    }

    /**
     * Hashes the same six fields that equals compares, so equal keys hash alike; the fields have
     * setters, so a key changed after it is placed in a HashSet or HashMap can no longer be found
     * there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, object3D, categoryType, acousticCategory);
    }
}
