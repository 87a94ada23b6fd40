// Stand-in for the desktop host's configuration: its settings groups and a signal when any of them changes.
package no.torteno.lsss.core.config;

import no.torteno.tools.event.ChangeSignal;

public class Configuration {
    private final ScatterSettings scatterSettings = new ScatterSettings();
    private final ChangeSignal changes = new ChangeSignal();

    public Configuration() {
        scatterSettings.referenceFrequency.getListeners().addListener(changes::fire);
    }

    public ScatterSettings getScatterSettings() {
        return scatterSettings;
    }

    public ChangeSignal getChanges() {
        return changes;
    }
}
