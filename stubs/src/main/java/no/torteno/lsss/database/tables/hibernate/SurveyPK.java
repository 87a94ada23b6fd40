// Stand-in for the desktop host database's survey key.
package no.torteno.lsss.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class SurveyPK extends BaseSurveyPK {
    private short nation;
    private short platform;
    private int survey;

    public SurveyPK() {
    }

    public SurveyPK(short nation, short platform, int survey) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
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

    @Override
    public boolean equals(Object o) {
        return o instanceof SurveyPK k && nation == k.nation && platform == k.platform && survey == k.survey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey);
    }
}
