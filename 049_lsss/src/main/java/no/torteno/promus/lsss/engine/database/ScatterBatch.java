/*
 * Gathers the rows built for one interval so they can be saved together: a set of observations,
 * scatter objects keyed by object number, scatter records and scatter data rows. The getters
 * return the live collections, and callers fill them directly, because the class has no add
 * methods of its own.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;

/**
 * The rows of stored scatter built for one interval: its observation, its scatter object by
 * object number, its scatter record and the record's cell values.
 */
public final class ScatterBatch {

    /**
     * A hash set, so adding an equal observation a second time leaves one entry.
     */
    private final Set<Observation> observations = new HashSet<>();
    private final Map<Integer, ScatterObject3D> scatterObjectMap = new HashMap<>();
    private final List<Scatter3D> scatters = new ArrayList<>();
    private final List<ScatterData3D> scatterData = new ArrayList<>();

    public Set<Observation> getObservations() {
        return observations;
    }

    public Map<Integer, ScatterObject3D> getScatterObjectMap() {
        return scatterObjectMap;
    }

    public List<Scatter3D> getScatters() {
        return scatters;
    }

    public List<ScatterData3D> getScatterData() {
        return scatterData;
    }
}
