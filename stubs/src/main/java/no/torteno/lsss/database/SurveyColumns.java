// Stand-in for the desktop host database's survey key columns: the first parts of every survey row's key.
package no.torteno.lsss.database;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.db.Property;

public final class SurveyColumns {

    public static final Property NATION = new Property("compId.nation", BaseSurveyObject.class);
    public static final Property PLATFORM = new Property("compId.platform", BaseSurveyObject.class);
    public static final Property SURVEY = new Property("compId.survey", BaseSurveyObject.class);

    private SurveyColumns() {
    }
}
