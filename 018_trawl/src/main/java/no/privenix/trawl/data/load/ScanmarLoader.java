/*
 * Same flow as MarportLoader, for the scanmar* settings. reload is handed to h.b with
 * project.m().L(), and the k() of every setting it reads is passed on, plus project.m().v(); these
 * include the three sensor types but no gear. Each reload parses every path under the directory
 * with a fresh ScanmarParser, one TrawlRecord per file. The result replaces records and goes to
 * recordsProperty, which also receives the refresh callback of TrawlDataSource.
 */
package no.privenix.trawl.data.load;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.s.aF;
import no.privenix.trawl.settings.TrawlSettings;

/**
 * Maintains a list of parsed Scanmar data files, loading files as settings
 * change.
 */
final class ScanmarLoader {

  private final no.torteno.lsss.a_2 project;
  private final TrawlSettings settings;

  final no.torteno.tools.i.a<List<TrawlRecord>> recordsProperty;
  List<TrawlRecord> records;

  ScanmarLoader(no.torteno.lsss.a_2 project, TrawlSettings settings) {
    // Empty at start, so refresh in TrawlDataSource reads no null before the first reload.
    this.recordsProperty = new no.torteno.tools.i.a<>();
    this.records = List.of();
    this.project = project;
    this.settings = settings;

    no.torteno.tools.i.h.b(project.m().L(), this::reload)
        .a(
            settings.scanmarDirectory.k(),
            settings.scanmarUpperSensorId.k(),
            settings.scanmarLowerSensorId.k(),
            settings.scanmarOpeningSensorId.k(),
            settings.scanmarUpperSensorType.k(),
            settings.scanmarLowerSensorType.k(),
            settings.scanmarOpeningSensorType.k(),
            settings.scanmarNominalOpening.k(),
            project.m().v());
  }

  private void reload() {
    ImmutableList.Builder<TrawlRecord> builder = new ImmutableList.Builder<>();
    // At least two of upper depth, lower depth and opening (measured or nominal) are needed
    if ((settings.scanmarUpperSensorId.l().isPresent() ? 1 : 0)
        + (settings.scanmarLowerSensorId.l().isPresent() ? 1 : 0)
        + (settings.scanmarOpeningSensorId.l().isPresent()
            || settings.scanmarNominalOpening.l().isPresent() ? 1 : 0) >= 2) {
      // Example: with only an opening sensor ID and a nominal opening set, the count is 0 + 0 + 1
      // = 1, so nothing is read, because both only fill the third slot.
      settings.scanmarDirectory.l().ifPresent(
          directory -> new aF(project::k, "Loading trawl data from\n" + directory).a(false).a(
              s -> {
                try {
                  for (Path path : no.torteno.tools.f.g.a(directory, s)) {
                    // A stop flag on s ends the walk; the remaining paths are skipped, and files
                    // already parsed stay in builder.
                    if (s.c()) {
                      return;
                    }
                    // Fresh parser per file, because it holds the current date, time text, pending
                    // values and its own SampleBuilder.
                    var parser = new ScanmarParser(settings);
                    builder.add(parser.parse(path, s));
                  }
                } catch (IOException ex) {
                  // Parse errors are logged inside the parser, so only listing errors reach this
                  // handler.
                  no.torteno.tools.j.d.b.log(Level.WARNING, "Error listing files in " + directory, ex);
                }
              }));
    }
    // An unmet sensor check or an unset directory still publishes an empty list, which clears
    // earlier data.
    records = builder.build();
    recordsProperty.a(records);
  }
}
