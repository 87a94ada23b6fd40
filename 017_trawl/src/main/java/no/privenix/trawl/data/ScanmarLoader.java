/*
 * Keeps a published list of Scanmar data sets in step with the config. Any change to a Scanmar
 * parameter, or the session's refresh signal, runs reloadFiles. That method first publishes an
 * empty list. If the settings are usable and a directory is chosen, it then reads every listed
 * file in a non-modal background task, using a new ScanmarFileReader for each file.
 * TrawlDataProvider watches getResults and merges it with the Marport results.
 */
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
 * Loads and parses Scanmar files, publishing the resulting trawl data.
 *
 * <p>Data is filtered based on the selected sensor IDs (upper, lower and opening sensor) and
 * sensor types. The upper and lower trawl depths are then computed by {@link SampleAccumulator}.
 */
final class ScanmarLoader {

    private final Session session;
    private final TrawlConfig config;
    private final ObservableProperty<List<TrawlDataSet>> results = (ObservableProperty) new SimpleProperty(List.of());

    ScanmarLoader(Session session, TrawlConfig trawlConfig) {
        this.session = session;
        this.config = trawlConfig;

        var machinery = session.getReactor();
        machinery.onChange(this::reloadFiles).watch(
                trawlConfig.scanmarDirPicker, trawlConfig.scanmarUpperSensorId, trawlConfig.scanmarLowerSensorId, trawlConfig.scanmarOpeningSensorId, trawlConfig.scanmarUpperSensorType, trawlConfig.scanmarLowerSensorType, trawlConfig.scanmarOpeningSensorType, trawlConfig.scanmarNominalOpening, machinery.refreshSignal());
    }

    ObservableValue<List<TrawlDataSet>> getResults() {
        return results;
    }

    private void reloadFiles() {
        var results = new ArrayList<TrawlDataSet>();
        // Clears the old results at once, so nothing stale stays published while a load runs or
        // when the settings are unusable.
        this.results.setValue(List.copyOf(results));
        // Usable means at least two of: upper ID, lower ID, and opening ID or nominal opening. For
        // example, a lower ID plus an opening ID passes, while an opening ID plus a nominal
        // opening counts only once and fails.
        if ((config.scanmarUpperSensorId.getValue().isPresent() ? 1 : 0) + (config.scanmarLowerSensorId.getValue().isPresent() ? 1 : 0)
                + ((config.scanmarOpeningSensorId.getValue().isPresent() || config.scanmarNominalOpening.getValue().isPresent()) ? 1 : 0) < 2) {

            // No usable data
        } else {
            // With no directory chosen nothing is loaded, and the empty list stays published.
            config.scanmarDirPicker.getValue().ifPresent(dataRoot -> new BackgroundTask(session::getWindow, "Loading trawl data from\n" + dataRoot).modal(false)
                    .run(monitor -> {
                        // Results are gathered in a new list and published once when the task
                        // ends, including after a cancel.
                        var loaded = new ArrayList<TrawlDataSet>();
                        try {
                            for (var file : FileLister.listFiles(dataRoot, monitor)) {
                                // A cancel stops before the next file; the files read so far are
                                // still published below.
                                if (monitor.isCancelled()) {
                                    break;
                                }
                                loaded.add(new ScanmarFileReader(config).readFile(file, monitor));
                            }
                        } catch (IOException ex) {
                            // A listing failure is only logged; the list gathered so far is still
                            // published.
                            Logs.LOGGER.log(Level.WARNING, "Error listing files in " + dataRoot, ex);
                        }
                        this.results.setValue(List.copyOf(loaded));
                    }));
        }
    }
}
