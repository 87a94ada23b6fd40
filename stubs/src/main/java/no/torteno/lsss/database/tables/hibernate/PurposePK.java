// Stand-in for the desktop host database's key of a category's purpose within a survey.
package no.torteno.lsss.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class PurposePK extends BaseSurveyPK {
    private short nation;
    private short platform;
    private int survey;
    private int acousticCategory;

    public PurposePK() {
    }

    public PurposePK(short nation, short platform, int survey, int acousticCategory) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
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

    public int getAcousticCategory() {
        return acousticCategory;
    }

    public void setAcousticCategory(int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PurposePK k && nation == k.nation && platform == k.platform && survey == k.survey
                && acousticCategory == k.acousticCategory;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, acousticCategory);
    }
}
