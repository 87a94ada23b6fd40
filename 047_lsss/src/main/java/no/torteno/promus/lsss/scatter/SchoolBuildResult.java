/*
 * Collects the database entities built for a batch of schools: observations, scatter objects,
 * morphologies, detections, grow records and preprocess records. Each getter hands out the live
 * collection, so callers fill a result by adding to what the getter returns.
 */
package no.torteno.promus.lsss.scatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolMorphology3D;

public class SchoolBuildResult {

    /**
     * A set, so a repeated observation is kept once whenever Observation's equals and hashCode
     * treat the two as equal; the other collections are lists and keep every entry added.
     */
    private final Set<Observation> observations = 
            new HashSet<Observation>();

    private final List<ScatterObject3D> scatterObjects = 
            new ArrayList<ScatterObject3D>();

    private final List<SchoolMorphology3D> morphologies = 
            new ArrayList<SchoolMorphology3D>();

    private final List<SchoolDetect3D> detections = 
            new ArrayList<SchoolDetect3D>();

    private final List<SchoolGrow3D> grows = 
            new ArrayList<SchoolGrow3D>();

    private final List<Preprocess3D> preprocesses = 
            new ArrayList<Preprocess3D>();


    /**
     * Returns the field itself rather than a copy, so adding to it changes this result.
     */
    public Set<Observation> getObservations() {
        return observations;
    }

    public List<ScatterObject3D> getScatterObjects() {
        return scatterObjects;
    }

    public List<SchoolMorphology3D> getMorphologies() {
        return morphologies;
    }

    public List<SchoolDetect3D> getDetections() {
        return detections;
    }

    /**
     * Holds only the grow records first created while this result was filled; codes reused from
     * earlier work add nothing here.
     */
    public List<SchoolGrow3D> getGrows() {
        return grows;
    }

    public List<Preprocess3D> getPreprocesses() {
        return preprocesses;
    }
}
