/*
 * Holds the database row objects built for one batch of schools: observations, scatter objects,
 * morphologies, detect rows, grow settings and preprocessing settings. Callers fill it by adding
 * to the collections the getters return.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;

public final class ObservationRecords {

    /**
     * A set, unlike the other collections, so an observation equal to one already present is
     * stored once. The other collections keep every row added, in insertion order.
     */
    private final Set<Observation> observations = new HashSet<>();
    private final List<ScatterObject3D> scatterObjects = new ArrayList<>();
    private final List<SchoolMorphology3D> schoolMorphologies = new ArrayList<>();
    private final List<SchoolDetect3D> schoolDetects = new ArrayList<>();
    private final List<SchoolGrow3D> schoolGrows = new ArrayList<>();
    private final List<Preprocess3D> preprocesses = new ArrayList<>();

    /**
     * Returns the live set rather than a copy, so callers add rows through it.
     */
    public Set<Observation> getObservations() {
        return observations;
    }

    public List<ScatterObject3D> getScatterObjects() {
        return scatterObjects;
    }

    public List<SchoolMorphology3D> getSchoolMorphologies() {
        return schoolMorphologies;
    }

    public List<SchoolDetect3D> getSchoolDetects() {
        return schoolDetects;
    }

    public List<SchoolGrow3D> getSchoolGrows() {
        return schoolGrows;
    }

    public List<Preprocess3D> getPreprocesses() {
        return preprocesses;
    }
}
