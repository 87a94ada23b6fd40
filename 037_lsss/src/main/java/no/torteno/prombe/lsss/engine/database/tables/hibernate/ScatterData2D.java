/*
 * Hibernate entity holding one data value, a frequency and an sv, under a ScatterData2DPK key,
 * with a reference back to its Scatter2D. equals, hashCode and toString use only the key,
 * frequency and sv, so the Scatter2D reference never affects comparison.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import java.util.Objects;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

public class ScatterData2D extends BaseSurveyObject<ScatterData2DPK> {

    private ScatterData2DPK compId;

    private int frequency;
    private float sv;

    private Scatter2D scatter2D;

    /**
     * No-argument constructor for Hibernate. frequency and sv are 0, and the key and parent
     * reference are null.
     */
    public ScatterData2D() {
    }

    public ScatterData2D(ScatterData2DPK compId) {
        this.compId = compId;
    }

    /**
     * Sets the key and both values but leaves the Scatter2D reference null until setScatter2D is
     * called.
     */
    public ScatterData2D(ScatterData2DPK compId, int frequency, float sv) {
        this.compId = compId;
        this.frequency = frequency;
        this.sv = sv;
    }

    @Override
    @Id
    public ScatterData2DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterData2DPK compId) {
        this.compId = compId;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public float getSv() {
        return sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    public Scatter2D getScatter2D() {
        return scatter2D;
    }

    public void setScatter2D(Scatter2D scatter2D) {
        this.scatter2D = scatter2D;
    }

    @Override
    public String toString() {
        return "ScatterData2D{"
                + "mCompId=" + compId
                + ", mFrequency=" + frequency
                + ", mSv=" + sv
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScatterData2D)) {
            return false;
        }
        ScatterData2D that = (ScatterData2D) o;
        // Float.compare treats two NaN sv values as equal and tells 0.0f apart from -0.0f, in line
        // with the boxed hash.
        return frequency == that.frequency
                && Float.compare(that.sv, sv) == 0
                && Objects.equals(compId, that.compId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(compId, frequency, sv);
    }

}
