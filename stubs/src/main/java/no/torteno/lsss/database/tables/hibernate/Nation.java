// Stand-in for the desktop host database's nation table.
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import no.torteno.tools.persistence.PersistentObject;

@Entity
public class Nation extends PersistentObject {
    private short nation;
    private String nationName;

    public Nation() {
    }

    public Nation(short nation, String nationName) {
        this.nation = nation;
        this.nationName = nationName;
    }

    @Override
    @Transient
    public Object getPrimaryKey() {
        return nation;
    }

    @Id
    public short getNation() {
        return nation;
    }

    public void setNation(short nation) {
        this.nation = nation;
    }

    public String getNationName() {
        return nationName;
    }

    public void setNationName(String nationName) {
        this.nationName = nullToEmpty(nationName);
    }
}
