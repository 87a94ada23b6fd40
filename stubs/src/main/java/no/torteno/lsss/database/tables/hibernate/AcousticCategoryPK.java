// Stand-in for the desktop host database's acoustic category key: nation, platform and category code.
package no.torteno.lsss.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class AcousticCategoryPK extends BaseSurveyPK {
    private short nation;
    private short platform;
    private int acousticCategory;

    public AcousticCategoryPK() {
    }

    public AcousticCategoryPK(short nation, short platform, int acousticCategory) {
        this.nation = nation;
        this.platform = platform;
        this.acousticCategory = acousticCategory;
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

    public int getAcousticCategory() {
        return acousticCategory;
    }

    public void setAcousticCategory(int acousticCategory) {
        this.acousticCategory = acousticCategory;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AcousticCategoryPK k && nation == k.nation && platform == k.platform
                && acousticCategory == k.acousticCategory;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nation, platform, acousticCategory);
    }
}
