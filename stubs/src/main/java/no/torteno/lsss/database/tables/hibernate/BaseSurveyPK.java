// Stand-in for the desktop host database's base class of the composite keys that begin with nation, platform and survey.
package no.torteno.lsss.database.tables.hibernate;

import java.io.Serializable;

public abstract class BaseSurveyPK implements Serializable {
}
