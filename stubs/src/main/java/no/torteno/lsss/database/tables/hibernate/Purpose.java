// Stand-in for the desktop host database's purpose table: the purpose code of an acoustic category in a survey.
package no.torteno.lsss.database.tables.hibernate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class Purpose extends BaseSurveyObject<PurposePK> {
    private PurposePK compId;
    private short purpose;

    public Purpose() {
    }

    public Purpose(PurposePK compId, short purpose) {
        this.compId = compId;
        this.purpose = purpose;
    }

    @Override
    @EmbeddedId
    public PurposePK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(PurposePK compId) {
        this.compId = compId;
    }

    public short getPurpose() {
        return purpose;
    }

    public void setPurpose(short purpose) {
        this.purpose = purpose;
    }
}
