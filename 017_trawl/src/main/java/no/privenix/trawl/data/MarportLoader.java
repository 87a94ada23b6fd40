package no.privenix.trawl.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.Session;
import no.torteno.tools.files.FileLister;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.observing.SimpleProperty;
import no.torteno.tools.ui.BackgroundTask;
import no.privenix.lsss.api.util.observing.ObservableProperty;
import no.privenix.lsss.api.util.observing.ObservableValue;
import no.privenix.trawl.config.TrawlConfig;

/**
 * Loads and parses Marport files, publishing the resulting trawl data.
 *
 * <p>For each file, records of interest are the {@code MSD DPT} records and the
 * {@code MSD OPN} records belonging to the selected gear. Data from these records is further
 * filtered based on the sensor IDs in the config (upper, lower or opening sensor). The upper and
 * lower trawl depths are then computed by {@link SampleAccumulator}.
 */
final class MarportLoader {

    private final Session session;
    private final TrawlConfig config;

    private final ObservableProperty<List<TrawlDataSet>> results = (ObservableProperty) new SimpleProperty(List.of());

    MarportLoader(Session session, TrawlConfig config) {
        this.session = session;
        this.config = config;

        var machinery = session.getReactor();
        // A change to the directory, the gear, any sensor ID, the nominal opening, or a refresh signal
        // triggers a full reload.
        machinery.onChange(this::reloadFiles).watch(
                config.marportDirPicker, config.marportGear, config.marportUpperSensorId, config.marportLowerSensorId, config.marportOpeningSensorId, config.marportNominalOpening, machinery.refreshSignal());
    }

    ObservableValue<List<TrawlDataSet>> getResults() {
        return results;
    }

    /**
     * Rebuilds the result list from scratch on every trigger.
     */
    private void reloadFiles() {
        var results = new ArrayList<TrawlDataSet>();
        // Publishes an unmodifiable copy of the list. Loaded data is published when the task ends.
        this.results.setValue(List.copyOf(results));
        // Needs at least two of three: upper ID, lower ID, and an opening (sensor ID or nominal
        // value). For example, upper plus nominal counts as 2 and loads. Upper alone counts as 1,
        // and an empty list is published instead.
        if ((config.marportUpperSensorId.getValue().isPresent() ? 1 : 0) + (config.marportLowerSensorId.getValue().isPresent() ? 1 : 0)
                + ((config.marportOpeningSensorId.getValue().isPresent() || config.marportNominalOpening.getValue().isPresent()) ? 1 : 0) < 2) {

            // No usable data
        } else {
            // Nothing is loaded when no directory is chosen. Loading runs as a non-modal
            // background task.
            config.marportDirPicker.getValue().ifPresent(dataRoot -> new BackgroundTask(session::getWindow, "Loading trawl data from\n" + dataRoot).modal(false)
                    .run(monitor -> {
                        try {
                            for (var file : FileLister.listFiles(dataRoot, monitor)) {
                                // Cancellation stops before the next file. The file being read
                                // stops at its own check and still returns what it gathered.
                                if (monitor.isCancelled()) {
                                    break;
                                }
                                // A fresh reader is created per file because a reader keeps
                                // per-file state: timestamp, pending depths and accumulator.
                                results.add(new MarportFileReader(config).readFile(file, monitor));
                            }
                        } catch (IOException ex) {
                            // A listing failure is only logged. Files already read stay in the
                            // results.
                            Logs.LOGGER.log(Level.WARNING, "Error listing files in " + dataRoot, ex);
                        }
                        this.results.setValue(List.copyOf(results));
                    }));
        }

    }
}
