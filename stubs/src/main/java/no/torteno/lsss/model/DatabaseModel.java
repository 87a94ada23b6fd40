// Stand-in for the desktop host's database model: the survey the host's database work is for.
package no.torteno.lsss.model;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.observable.ObservableValue;

import org.jetbrains.annotations.Nullable;

public class DatabaseModel {

    /**
     * The current survey; listeners are told when another is chosen.
     */
    public final ObservableValue<Survey> surveyProperty = new ObservableValue<>(null);

    @Nullable
    public Survey getSurvey() {
        return surveyProperty.getValue();
    }
}
