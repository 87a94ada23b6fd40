// Stand-in for the desktop host database's acoustic category table (the species or group a value is allocated to).
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class AcousticCategory extends BaseSurveyObject<AcousticCategoryPK> {
    private AcousticCategoryPK compId;
    private String acousticCategoryName;
    private String englishInitials;

    public AcousticCategory() {
    }

    public AcousticCategory(AcousticCategoryPK compId, String acousticCategoryName) {
        this.compId = compId;
        this.acousticCategoryName = acousticCategoryName;
    }

    @Override
    @EmbeddedId
    public AcousticCategoryPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(AcousticCategoryPK compId) {
        this.compId = compId;
    }

    public String getAcousticCategoryName() {
        return acousticCategoryName;
    }

    public void setAcousticCategoryName(String acousticCategoryName) {
        this.acousticCategoryName = nullToEmpty(acousticCategoryName);
    }

    /** The category's short name in English (reports list categories by it). */
    public String getEnglishInitials() {
        return englishInitials;
    }

    public void setEnglishInitials(String englishInitials) {
        this.englishInitials = englishInitials;
    }
}
