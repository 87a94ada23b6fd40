/*
 * Holds the pings and the scatter index currently shown for the view range, and notifies listeners
 * through ChangeSupport whenever either is switched on or off. Enabling recomputes from the range
 * current at that moment. Disabling swaps in an empty list or a fresh empty index.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.ping.PingInterval;
import no.torteno.lsss.Application;
import no.torteno.tools.events.ChangeSupport;

public class ScatterModel {

    private final Application application;
    private final ScatterManager manager;
    /**
     * Both fields are replaced whole rather than edited, so a reader holding the old value keeps
     * its own snapshot.
     */
    private List<PingInterval> pings = Collections.emptyList();
    private ScatterIndex scatterCache = new ScatterIndex();
    private final ChangeSupport changeNotifier = new ChangeSupport();

    ScatterModel(Application application, ScatterManager manager) {
        this.application = application;
        this.manager = manager;
    }

    public List<PingInterval> getPings() {
        return pings;
    }

    public ScatterIndex getScatterCache() {
        return scatterCache;
    }

    public ChangeSupport getChangeNotifier() {
        return changeNotifier;
    }

    public void setPingsEnabled(boolean enabled) {
        if (enabled) {
            PingInterval viewRange = manager.currentRange();
            PingScanner dataHandler = new PingScanner(application, viewRange);
            pings = dataHandler.getPings();
        } else {
            pings = Collections.emptyList();
        }
        // Listeners are notified on both enable and disable, even when nothing changed.
        changeNotifier.fireChanged();
    }

    public void setScatterEnabled(boolean enabled) {
        if (enabled) {
            PingInterval viewRange = manager.currentRange();
            this.scatterCache = manager.buildIndex(viewRange);
        } else {
            this.scatterCache = new ScatterIndex();
        }
        changeNotifier.fireChanged();
    }

}
