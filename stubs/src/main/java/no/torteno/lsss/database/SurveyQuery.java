// Stand-in for the desktop host's survey query: the rows of a table that belong to a survey.
package no.torteno.lsss.database;

import java.util.List;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.db.query.TypeQuery;

import org.hibernate.StatelessSession;

/**
 * Rows whose key starts with the survey's nation, platform and survey.
 */
public final class SurveyQuery<T> extends TypeQuery<T> {
    private final Survey survey;

    private SurveyQuery(Class<T> table, Survey survey) {
        super(table);
        this.survey = survey;
    }

    public static <T> SurveyQuery<T> forSurvey(Class<T> table, Survey survey) {
        return new SurveyQuery<>(table, survey);
    }

    @Override
    public List<T> list(StatelessSession session) {
        return session.createQuery("from " + getTable().getName() + " a where a.compId.nation = :nation"
                        + " and a.compId.platform = :platform and a.compId.survey = :survey", getTable())
                .setParameter("nation", survey.getCompId().getNation())
                .setParameter("platform", survey.getCompId().getPlatform())
                .setParameter("survey", survey.getCompId().getSurvey()).list();
    }
}
