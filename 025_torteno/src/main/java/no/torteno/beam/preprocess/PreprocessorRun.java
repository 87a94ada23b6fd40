/*
 * Memo of one ping's preprocessing. get looks up an algorithm's grid; when it is absent, get
 * computes the grid with algorithm.process and stores it. getGrid does the same for the manager's
 * current algorithm.
 */
package no.torteno.beam.preprocess;

import java.util.HashMap;
import java.util.Map;

import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;

/**
 * The preprocessing of one ping: the grid each algorithm of the manager gives for it, computed on
 * first use and kept.
 */
public final class PreprocessorRun {
    private final PreprocessorManager manager;
    private final Ping ping;
    /**
     * Reached only while holding its own monitor.
     */
    private final Map<BeamAlgorithm, FloatGrid> results = new HashMap<>();

    PreprocessorRun(PreprocessorManager manager, Ping ping) {
        this.manager = manager;
        this.ping = ping;
    }

    /**
     * The grid of the algorithm for this ping. Not computed under a lock, as an algorithm may ask
     * for the grid of the one before it.
     */
    public FloatGrid get(BeamAlgorithm algorithm) {
        // The lock covers only the lookup and the store. Two threads asking for the same missing
        // algorithm can both compute it; the later put replaces the earlier grid, and each caller
        // returns its own.
        synchronized (results) {
            FloatGrid grid = results.get(algorithm);
            if (grid != null) {
                return grid;
            }
        }
        FloatGrid grid = algorithm.process(ping);
        synchronized (results) {
            // A null grid is stored, but get treats it as missing, so it is computed again on the
            // next call.
            results.put(algorithm, grid);
        }
        return grid;
    }

    /**
     * The grid of the manager's current algorithm.
     */
    public FloatGrid getGrid() {
        // The current algorithm is read on each call. After the manager switches algorithms, the
        // next call yields the new one's grid, and the grids already computed stay in the map.
        return get(manager.getCurrent());
    }
}
