// Stand-in for the desktop host database's observation key: survey, date, time and observation type.
package no.torteno.lsss.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class ObservationPK extends BaseSurveyPK implements BaseObservationTimeContainer {
    private short nation;
    private short platform;
    private int survey;
    private int observationDate;
    private int observationTime;
    private short observationType;

    public ObservationPK() {
    }

    public ObservationPK(short nation, short platform, int survey, int observationDate, int observationTime,
            short observationType) {
        this.nation = nation;
        this.platform = platform;
        this.survey = survey;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.observationType = observationType;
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
    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    @Override
    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public short getObservationType() {
        return observationType;
    }

    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObservationPK k && nation == k.nation && platform == k.platform && survey == k.survey
                && observationDate == k.observationDate && observationTime == k.observationTime
                && observationType == k.observationType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, survey, observationDate, observationTime, observationType);
    }
}
