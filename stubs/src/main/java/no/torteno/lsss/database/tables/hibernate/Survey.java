// Stand-in for the desktop host database's survey (cruise) table: the survey that stored data belongs to.
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Entity
public class Survey extends BaseSurveyObject<SurveyPK> {
    private SurveyPK compId;
    private String surveyTitle;
    private String surveyDescription = "";
    private Platform platform;

    public Survey() {
    }

    public Survey(SurveyPK compId, String surveyTitle, Platform platform) {
        this.compId = compId;
        this.surveyTitle = surveyTitle;
        this.platform = platform;
    }

    @Override
    @EmbeddedId
    public SurveyPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SurveyPK compId) {
        this.compId = compId;
    }

    public String getSurveyTitle() {
        return surveyTitle;
    }

    public void setSurveyTitle(String surveyTitle) {
        this.surveyTitle = nullToEmpty(surveyTitle);
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = nullToEmpty(surveyDescription);
    }

    @ManyToOne
    @JoinColumn(name = "platform", insertable = false, updatable = false)
    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
