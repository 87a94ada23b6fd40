/*
 * Shares the view layout, data set and current sonar parameters among the engine parts, plus a
 * signal they listen to. When the data set's section changes, the parameters are reloaded from
 * that section's settings, the signal fires, then each DataChangeHook service is told of the new
 * section. A time-offset change fires the same signal without reloading the parameters.
 */
package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.set.DataSection;
import no.torteno.korona.data.set.DataSet;
import no.torteno.lsss.Lsss;
import no.torteno.lsss.services.hooks.DataChangeHook;
import no.torteno.lsss.view.ViewLayout;
import no.torteno.prombe.lsss.config.PrombeDataSetSettings;
import no.torteno.prombe.model.sonar.SonarParameters;
import no.torteno.tools.signal.Signal;

public class EngineState {

    private final Lsss lsss;
    private final ViewLayout layout;
    private final DataSet dataSet;
    private final Selector selector = new Selector();
    private final Signal listeners = new Signal();
    /**
     * Replaced on every section change; a default instance stands in when the section has no sonar
     * parameters.
     */
    private SonarParameters transducerSettings = new SonarParameters();

    public EngineState(Lsss lsss, PrombeDataSetSettings settings) {
        this.lsss = lsss;
        layout = settings.getLayout();
        dataSet = settings.getSource().getDataSet();
        // Signal when the time offset changes.
        settings.timeOffset.getChangeSignal().addListener(listeners);
        // Update when data set changes.
        dataSet.getSectionSignal().addListener(data -> onDataChanged((DataSection) data));
    }

    public ViewLayout getContext() {
        return layout;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public DataSection getDataSection() {
        return dataSet.getDataSection();
    }

    public Selector getSelector() {
        return selector;
    }

    public Signal getListeners() {
        return listeners;
    }

    public SonarParameters getTransducerSettings() {
        return transducerSettings;
    }

    private void onDataChanged(DataSection data) {
        // Load settings.
        SonarParameters settings = (SonarParameters) data.getSettings(SonarParameters.class);
        transducerSettings = settings != null ? settings : new SonarParameters();
        // Signal listeners.
        listeners.fire();
        lsss.getServices().getAll(DataChangeHook.class).forEach(listener -> {
            listener.dataChanged(EngineState.this, data);
        });
    }
}
