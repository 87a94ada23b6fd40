/*
 * Records the detection settings for one scatter object, keyed by a ScatterObject3DPK and linked
 * to that object. It keeps the growing and preprocessing settings twice: as the int codes
 * schoolGrowCode and preprocessCode, and as the referenced SchoolGrow3D and Preprocess3D objects.
 * The constructor fills only the codes and thresholds; the three references stay null until their
 * setters are called.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import javax.persistence.Id;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

/**
 * How a school was detected: its thresholds and the codes of its growing settings and preprocessing.
 */
public class SchoolDetect3D extends BaseSurveyObject<ScatterObject3DPK> {

    private ScatterObject3DPK compId;
    /**
     * Nothing relates the two thresholds to each other; any pair of floats is stored as given.
     */
    private float seedThreshold;
    private float growThreshold;
    private short detectType;
    /**
     * A SchoolGrow3D is found by nation, platform, survey and this code together, so the code
     * alone does not pick out one settings row.
     */
    private int schoolGrowCode;
    private int preprocessCode;
    private ScatterObject3D scatterObject3D;
    private SchoolGrow3D schoolGrow3D;
    private Preprocess3D preprocess3D;

    public SchoolDetect3D() {
    }

    public SchoolDetect3D(ScatterObject3DPK compId, float seedThreshold, float growThreshold, short detectType, int schoolGrowCode, int preprocessCode) {
        this.compId = compId;
        this.seedThreshold = seedThreshold;
        this.growThreshold = growThreshold;
        this.detectType = detectType;
        this.schoolGrowCode = schoolGrowCode;
        this.preprocessCode = preprocessCode;
    }

    @Override
    @Id
    public ScatterObject3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(ScatterObject3DPK compId) {
        this.compId = compId;
    }

    public float getSeedThreshold() {
        return seedThreshold;
    }

    public void setSeedThreshold(float seedThreshold) {
        this.seedThreshold = seedThreshold;
    }

    public float getGrowThreshold() {
        return growThreshold;
    }

    public void setGrowThreshold(float growThreshold) {
        this.growThreshold = growThreshold;
    }

    public short getDetectType() {
        return detectType;
    }

    public void setDetectType(short detectType) {
        this.detectType = detectType;
    }

    public int getSchoolGrowCode() {
        return schoolGrowCode;
    }

    public void setSchoolGrowCode(int schoolGrowCode) {
        this.schoolGrowCode = schoolGrowCode;
    }

    public int getPreprocessCode() {
        return preprocessCode;
    }

    public void setPreprocessCode(int preprocessCode) {
        this.preprocessCode = preprocessCode;
    }

    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    public SchoolGrow3D getSchoolGrow3D() {
        return schoolGrow3D;
    }

    /**
     * Replacing the reference does not change schoolGrowCode, nor does setSchoolGrowCode change
     * the reference; keep both in step when changing either, and likewise for the preprocess pair.
     */
    public void setSchoolGrow3D(SchoolGrow3D schoolGrow3D) {
        this.schoolGrow3D = schoolGrow3D;
    }

    public Preprocess3D getPreprocess3D() {
        return preprocess3D;
    }

    public void setPreprocess3D(Preprocess3D preprocess3D) {
        this.preprocess3D = preprocess3D;
    }
}
