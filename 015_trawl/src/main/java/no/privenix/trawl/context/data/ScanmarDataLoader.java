/*
 * Keeps the list of Scanmar trawl samples current in the same way as the Marport loader. Changes
 * to the Scanmar directory, sensor IDs, sensor types, nominal opening or the project schedule a
 * debounced reload on the project's executor. A reload parses every file in the Scanmar directory
 * with a new ScanmarFileReader, then stores the list in samples and fires it on records for
 * TrawlDataCombiner.
 */
package no.privenix.trawl.context.data;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.files.FileLists;
import no.torteno.tools.logging.Log;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.Observable;
import no.torteno.tools.progress.TaskScheduler;
import no.torteno.tools.ui.BusyDialog;
import no.privenix.trawl.settings.TrawlSettings;

class ScanmarDataLoader {

  private final LsssContext lsssContext;
  private final TrawlSettings settings;
  /**
   * Fires after every reload with the list just stored, empty when nothing was read.
   */
  final Observable<List<TrawlSample>> records = new Observable<>();
  /**
   * Read directly by TrawlDataCombiner when it merges both sources.
   */
  List<TrawlSample> samples = Collections.emptyList();

  ScanmarDataLoader(LsssContext lsssContext, TrawlSettings settings) {
    this.lsssContext = lsssContext;
    this.settings = settings;

    DebouncedTask reload = TaskScheduler.debounce(
            lsssContext.getProject().getExecutor(),
            this::loadFiles);
    // Sensor types are listened to as well, since they decide which SM2 records match an ID.
    Stream.of(
            settings.scanmarDirectory.getListeners(),
            settings.scanmarUpperSensorId.getListeners(),
            settings.scanmarLowerSensorId.getListeners(),
            settings.scanmarOpeningSensorId.getListeners(),
            settings.scanmarUpperSensorType.getListeners(),
            settings.scanmarLowerSensorType.getListeners(),
            settings.scanmarOpeningSensorType.getListeners(),
            settings.scanmarNominalOpening.getListeners(),
            lsssContext.getProject().getChanges()
    ).forEach(source -> source.add(reload));
  }

  private void loadFiles() {
    ImmutableList.Builder<TrawlSample> builder = new ImmutableList.Builder<>();

    // At least two of upper depth, lower depth and opening are needed to place the trawl
    int numSensors =
            (settings.scanmarUpperSensorId.getValue().isPresent() ? 1 : 0)
                    + (settings.scanmarLowerSensorId.getValue().isPresent() ? 1 : 0)
                    + (settings.scanmarOpeningSensorId.getValue().isPresent()
                    || settings.scanmarNominalOpening.getValue().isPresent() ? 1 : 0);

    // Example: upper and lower IDs set gives 2 and files are loaded; only an opening ID plus a
    // nominal opening gives 1, since they share one count, so an empty list is published.
    if (numSensors >= 2) {
      settings
              .scanmarDirectory
              .getValue()
              .ifPresent(
                      path ->
                              new BusyDialog(lsssContext.getGui()::getFrame, "Loading trawl data from\n" + path)
                                      .setModal(false)
                                      .runWithProgress(
                                              progress -> {
                                                try {
                                                  for (Path file : FileLists.list(path, progress)) {
                                                    if (progress.isCancelled()) {
                                                      // Leaves only the progress lambda; files already
                                                      // parsed keep their samples in the builder.
                                                      return;
                                                    }
                                                    // One reader per file, as each holds date, time and
                                                    // value state from line to line.
                                                    builder.add(new ScanmarFileReader(settings).parse(file, progress));
                                                  }
                                                } catch (IOException e) {
                                                  Log.LOGGER.log(
                                                          Level.WARNING, "Error listing files in " + path, e);
                                                }
                                              }));
    }

    // Replaces the whole list; earlier samples are not merged in.
    samples = builder.build();
    records.fire(samples);
  }
}
