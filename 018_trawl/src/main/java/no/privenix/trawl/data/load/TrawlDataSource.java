/*
 * Merges the records of both loaders into one list for readers and signals them through
 * changeNotifier. The constructor creates both loaders, which set up their own reload wiring. It
 * then passes the callback built from refresh to the recordsProperty of each loader.
 */
package no.privenix.trawl.data.load;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.lsss.a_2;
import no.privenix.trawl.settings.TrawlSettings;

/**
 * Maintains a list of parsed trawl data files, loading files from disk as
 * required.
 */
public final class TrawlDataSource {

  private final MarportLoader marportLoader;
  private final ScanmarLoader scanmarLoader;

  private final no.torteno.tools.i.c changeNotifier = new no.torteno.tools.i.c();

  private List<TrawlRecord> records = List.of();

  public TrawlDataSource(TrawlSettings settings, a_2 project) {
    this.marportLoader = new MarportLoader(project, settings);
    this.scanmarLoader = new ScanmarLoader(project, settings);
    var changes = no.torteno.tools.i.h.b(project.m().L(), this::refresh);
    marportLoader.recordsProperty.a(changes);
    scanmarLoader.recordsProperty.a(changes);
  }

  public no.torteno.tools.i.c getChangeNotifier() {
    return changeNotifier;
  }

  public List<TrawlRecord> getRecords() {
    return records;
  }

  private void refresh() {
    // The records of marportLoader come first, then those of scanmarLoader. The list is rebuilt
    // each time from both loaders' current fields, so a reload of one keeps the other's records.
    records = new ImmutableList.Builder<TrawlRecord>()
        .addAll(marportLoader.records)
        .addAll(scanmarLoader.records)
        .build();
    // Called after records is replaced, so getRecords already returns the merged list when c()
    // runs.
    changeNotifier.c();
  }
}
