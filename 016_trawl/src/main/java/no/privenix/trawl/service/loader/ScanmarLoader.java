/*
 * Loads every Scanmar file under the configured directory into a list of TrawlDataSet and
 * publishes it, in the same way MarportLoader does for Marport. reload() runs on the triggers
 * registered in the constructor. It reads files only when at least two of the three sensor groups
 * are set and a directory is configured, and it always replaces data and posts it on results for
 * TrawlDataLoader.
 */
package no.privenix.trawl.service.loader;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.a_2;
import no.torteno.tools.i.a;
import no.torteno.tools.s.aH;
import no.privenix.trawl.config.TrawlSettings;

class ScanmarLoader {
    private final a_2 context;
    private final TrawlSettings settings;

    final a<List<TrawlDataSet>> results = new a<>();
    List<TrawlDataSet> data = List.of();

    ScanmarLoader(a_2 context, TrawlSettings settings) {
        this.context = context;
        this.settings = settings;

        // Besides the directory, IDs and nominal opening, the three sensor-type choices also
        // trigger a reload, because ScanmarFileParser matches records on them. Each trigger runs
        // through context.m().L().
        no.torteno.tools.i.h.b(context.m().L(), this::reload)
                .a(
                        settings.scanmarDirectory.n(),
                        settings.scanmarUpperSensorId.n(),
                        settings.scanmarLowerSensorId.n(),
                        settings.scanmarOpeningSensorId.n(),
                        settings.scanmarUpperSensorType.n(),
                        settings.scanmarLowerSensorType.n(),
                        settings.scanmarOpeningSensorType.n(),
                        settings.scanmarNominalOpening.n(),
                        context.m().v());
    }

    private void reload() {
        final var builder = new ImmutableList.Builder<TrawlDataSet>();

        // For example, lower ID plus opening ID gives 2 and files are read; with only the nominal
        // opening set, the count is 1 and the result is empty.
        final int samplerCount =
                (settings.scanmarUpperSensorId.o().isPresent() ? 1 : 0) +
                        (settings.scanmarLowerSensorId.o().isPresent() ? 1 : 0) +
                        ((settings.scanmarOpeningSensorId.o().isPresent() ||
                                settings.scanmarNominalOpening.o().isPresent()) ? 1 : 0);

        if (samplerCount >= 2) {
            settings.scanmarDirectory.o().ifPresent(path -> {
                new aH(context::k, "Loading trawl data from\n" + path)
                        .a(false)
                        .a(task -> {
                            try {
                                final var files = no.torteno.tools.f.h.a(path, task);

                                for (final var file : files) {
                                    if (task.c()) return;

                                    // A new parser for each file, because the parser keeps
                                    // per-file state and a copy of the settings.
                                    builder.add(
                                            new ScanmarFileParser(settings).parse(file, task));
                                }
                            } catch (IOException e) {
                                no.torteno.tools.j.d.b.log(
                                        Level.WARNING, "Error listing files in " + path, e);
                            }
                        });
            });
        }

        // Posted even when empty, so older Scanmar results are cleared.
        data = builder.build();
        results.a(data);
    }
}
