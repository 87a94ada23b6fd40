// Stand-in for the desktop host database's base class of the rows keyed by survey (nation, platform, survey, ...).
package no.torteno.lsss.database.tables.hibernate;

import java.io.Serializable;

import no.torteno.tools.persistence.PersistentObject;

/**
 * A row whose key is a composite key object.
 */
public abstract class BaseSurveyObject<K extends Serializable> extends PersistentObject {

    public abstract K getCompId();

    public abstract void setCompId(K compId);

    @Override
    public Object getPrimaryKey() {
        return getCompId();
    }
}
