/*
 * Collects, for one stored interval, the entities to save: its observations, its scatter objects
 * keyed by reference frequency, and its Scatter2D and ScatterData2D rows. The getters hand out the
 * live collections, which callers fill.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;

/**
 * The rows one stored interval writes: its observation, its scatter objects by reference frequency, its Scatter2D
 * rows and their ScatterData2D rows.
 */
public final class ScatterRecord {

    private final List<Observation> observations = new ArrayList<>();
    /**
     * The TreeMap keeps one object per frequency and yields them in ascending frequency order when
     * they are saved.
     */
    private final Map<Integer, ScatterObject2D> objects = new TreeMap<>();
    private final List<Scatter2D> scatters = new ArrayList<>();
    private final List<ScatterData2D> scatterData = new ArrayList<>();

    public List<Observation> getObservations() {
        return observations;
    }

    public Map<Integer, ScatterObject2D> getObjects() {
        return objects;
    }

    public List<Scatter2D> getScatters() {
        return scatters;
    }

    public List<ScatterData2D> getScatterData() {
        return scatterData;
    }
}
