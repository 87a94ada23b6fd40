/*
 * Keeps the list of Marport trawl samples current. Any change to the Marport settings or to the
 * project schedules a debounced reload on the project's executor. A reload parses every file under
 * the Marport directory into one TrawlSample each, stores the list in samples and fires it on
 * records, which TrawlDataCombiner listens to before reading samples.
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

/**
 * Rereads all marport files whenever the directory, the gear, a sensor ID, the nominal opening or the
 * project changes, and publishes one sample per file.
 */
class MarportDataLoader {

  private final LsssContext lsssContext;
  private final TrawlSettings settings;
  /**
   * Fired with the new list after every reload, even when it is empty.
   */
  final Observable<List<TrawlSample>> records = new Observable<>();
  /**
   * Read directly by TrawlDataCombiner; empty until the first reload.
   */
  List<TrawlSample> samples = Collections.emptyList();

  MarportDataLoader(LsssContext lsssContext, TrawlSettings settings) {
    this.lsssContext = lsssContext;
    this.settings = settings;

    // One task is shared by all sources, so several changes in quick succession need not each
    // reread the directory.
    DebouncedTask reload = TaskScheduler.debounce(
        lsssContext.getProject().getExecutor(),
        this::loadFiles);
    Stream.of(
        settings.marportDirectory.getListeners(),
        settings.marportGearType.getListeners(),
        settings.marportUpperSensorId.getListeners(),
        settings.marportLowerSensorId.getListeners(),
        settings.marportOpeningSensorId.getListeners(),
        settings.marportNominalOpening.getListeners(),
        lsssContext.getProject().getChanges()
    ).forEach(source -> source.add(reload));
  }

  private void loadFiles() {
    ImmutableList.Builder<TrawlSample> builder = new ImmutableList.Builder<>();

    // At least two of headrope depth, footrope depth and opening are needed to place the trawl
    int numSensors =
        (settings.marportUpperSensorId.getValue().isPresent() ? 1 : 0)
            + (settings.marportLowerSensorId.getValue().isPresent() ? 1 : 0)
            + (settings.marportOpeningSensorId.getValue().isPresent()
                || settings.marportNominalOpening.getValue().isPresent() ? 1 : 0);

    // Example: only an upper ID set gives 1, so nothing is read and an empty list is published; an
    // upper ID plus a nominal opening gives 2, and SampleBuilder derives the footrope. A measured
    // and a nominal opening together still count as one.
    if (numSensors >= 2) {
      settings
          .marportDirectory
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
                                  // Returns from the progress lambda only; samples parsed before
                                  // cancellation stay in the builder.
                                  return;
                                }
                                // A fresh reader for each file, because the reader keeps timestamp
                                // and depth state from one line to the next.
                                builder.add(new MarportFileReader(settings).parse(file, progress));
                              }
                            } catch (IOException e) {
                              Log.LOGGER.log(
                                  Level.WARNING, "Error listing files in " + path, e);
                            }
                          }));
    }

    samples = builder.build();
    records.fire(samples);
  }
}
