/*
 * Turns the marport* settings into a list of TrawlRecord, one per file listed under the chosen
 * directory. The constructor passes reload to h.b together with project.m().L(), and gives the
 * result the k() of every setting reload reads, plus project.m().v(). Each reload parses every
 * listed path with a fresh MarportParser, stores the list in records and passes it to
 * recordsProperty. TrawlDataSource reads records in its refresh and gives recordsProperty its own
 * callback.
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
 * Maintains a list of parsed Marport data files, loading files as settings
 * change.
 */
final class MarportLoader {

  private final no.torteno.lsss.a_2 project;
  private final TrawlSettings settings;

  final no.torteno.tools.i.a<List<TrawlRecord>> recordsProperty;
  List<TrawlRecord> records;

  MarportLoader(no.torteno.lsss.a_2 project, TrawlSettings settings) {
    // Starts as an empty list, so TrawlDataSource.refresh never reads null here.
    this.recordsProperty = new no.torteno.tools.i.a<>();
    this.records = List.of();
    this.project = project;
    this.settings = settings;

    no.torteno.tools.i.h.b(project.m().L(), this::reload)
        .a(
            settings.marportDirectory.k(),
            settings.marportGearType.k(),
            settings.marportUpperSensorId.k(),
            settings.marportLowerSensorId.k(),
            settings.marportOpeningSensorId.k(),
            settings.marportNominalOpening.k(),
            project.m().v());
  }

  private void reload() {
    ImmutableList.Builder<TrawlRecord> builder = new ImmutableList.Builder<>();
    // At least two of upper depth, lower depth and opening (measured or nominal) are needed
    if ((settings.marportUpperSensorId.l().isPresent() ? 1 : 0)
        + (settings.marportLowerSensorId.l().isPresent() ? 1 : 0)
        + (settings.marportOpeningSensorId.l().isPresent()
            || settings.marportNominalOpening.l().isPresent() ? 1 : 0) >= 2) {
      // Example: with upper and lower IDs set and nothing else, 1 + 1 + 0 = 2, so files are read;
      // with only a nominal opening, 0 + 0 + 1 = 1, so nothing is read.
      settings.marportDirectory.l().ifPresent(
          directory -> new aF(project::k, "Loading trawl data from\n" + directory).a(false).a(
              s -> {
                try {
                  // The same monitor s is checked before each file and handed to the parser, which
                  // also checks it on every line. A stop therefore keeps the files parsed so far
                  // in builder.
                  for (Path path : no.torteno.tools.f.g.a(directory, s)) {
                    if (s.c()) {
                      return;
                    }
                    // A new parser per file because it holds the pending timestamp, depths and its
                    // own SampleBuilder; sharing one would merge samples of different files into
                    // one TrawlRecord.
                    var parser = new MarportParser(settings);
                    // parse catches its own read errors and still returns a record, so one bad
                    // file does not end the loop.
                    builder.add(parser.parse(path, s));
                  }
                } catch (IOException ex) {
                  // Only a failure while listing the directory lands here; records already added
                  // stay in builder.
                  no.torteno.tools.j.d.b.log(Level.WARNING, "Error listing files in " + directory, ex);
                }
              }));
    }
    // Also reached when the sensor check fails or no directory is set, so earlier records are
    // replaced by an empty list.
    records = builder.build();
    recordsProperty.a(records);
  }
}
