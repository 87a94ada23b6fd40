// Stand-in for the desktop host database's parameter table: named values such as the schema version of a plug-in's tables.
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import no.torteno.tools.persistence.PersistentObject;

@Entity
public class DBParameter extends PersistentObject {
    private String parName;
    private String parValue;

    public DBParameter() {
    }

    public DBParameter(String parName, String parValue) {
        this.parName = parName;
        this.parValue = parValue;
    }

    @Override
    @Transient
    public Object getPrimaryKey() {
        return parName;
    }

    @Id
    public String getParName() {
        return parName;
    }

    public void setParName(String parName) {
        this.parName = parName;
    }

    public String getParValue() {
        return parValue;
    }

    public void setParValue(String parValue) {
        this.parValue = nullToEmpty(parValue);
    }
}
