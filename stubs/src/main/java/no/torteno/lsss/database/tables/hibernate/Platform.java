// Stand-in for the desktop host database's platform (vessel) table.
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import no.torteno.tools.persistence.PersistentObject;

@Entity
public class Platform extends PersistentObject {
    private short platform;
    private String platformName;
    private Nation nation;

    public Platform() {
    }

    public Platform(short platform, String platformName, Nation nation) {
        this.platform = platform;
        this.platformName = platformName;
        this.nation = nation;
    }

    @Override
    @Transient
    public Object getPrimaryKey() {
        return platform;
    }

    @Id
    public short getPlatform() {
        return platform;
    }

    public void setPlatform(short platform) {
        this.platform = platform;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = nullToEmpty(platformName);
    }

    /**
     * The platform's name during the survey (one name per platform here).
     */
    public String findPlatformName(Survey survey) {
        return platformName;
    }

    @ManyToOne
    @JoinColumn(name = "nation")
    public Nation getNation() {
        return nation;
    }

    public void setNation(Nation nation) {
        this.nation = nation;
    }
}
