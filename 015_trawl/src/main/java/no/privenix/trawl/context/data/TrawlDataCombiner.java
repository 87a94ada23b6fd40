package no.privenix.trawl.context.data;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.TaskScheduler;
import no.privenix.trawl.settings.TrawlSettings;

/**
 * Combines the Marport and Scanmar samples into one list.
 */
public class TrawlDataCombiner {
  private final MarportDataLoader marportLoader;
  private final ScanmarDataLoader scanmarLoader;
  private final ChangeSignal updates = new ChangeSignal();
  private List<TrawlSample> samples = Collections.emptyList();

  /**
   * Creates new instance and starts listening for changes.
   *
   * @param settings trawl settings
   * @param lsssContext application context
   */
  public TrawlDataCombiner(TrawlSettings settings, LsssContext lsssContext) {
    marportLoader = new MarportDataLoader(lsssContext, settings);
    scanmarLoader = new ScanmarDataLoader(lsssContext, settings);
    // Either loader publishing triggers a rebuild on the project executor. Each rebuild reads both
    // loaders' current lists, so the other loader's last list is reused until it reloads.
    DebouncedTask listener = TaskScheduler.debounce(lsssContext.getProject().getExecutor(),
    this::combine);
    marportLoader.records.addListener(listener);
    scanmarLoader.records.addListener(listener);
  }

  /**
   * Returns channel for observing updates.
   *
   * @return updates channel
   */
  public ChangeSignal getUpdates() {
    return updates;
  }

  /**
   * Returns the combined data.
   *
   * @return combined data
   */
  public List<TrawlSample> getSamples() {
    return samples;
  }

  /**
   * Marport samples come first, then scanmar. The list is replaced rather than modified, and
   * updates fire only after the new list is assigned.
   */
  private void combine() {
    samples = new ImmutableList.Builder<TrawlSample>()
        .addAll(marportLoader.samples)
        .addAll(scanmarLoader.samples)
        .build();
    updates.fire();
  }
}
