/*
 * Loads every Marport file under the configured directory into a list of TrawlDataSet and
 * publishes it. reload() runs on the triggers registered in the constructor. It reads files only
 * when at least two of the three sensor groups are configured and a directory is set, and in every
 * case it replaces data and posts it on results, which TrawlDataLoader listens to.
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

class MarportLoader {
    private final a_2 context;
    private final TrawlSettings settings;

    /**
     * TrawlDataLoader subscribes to this, then reads data directly when it is notified.
     */
    final a<List<TrawlDataSet>> results = new a<>();
    List<TrawlDataSet> data = List.of();

    MarportLoader(a_2 context, TrawlSettings settings) {
        this.context = context;
        this.settings = settings;

        // reload runs through context.m().L() whenever the directory, gear, sensor IDs, nominal opening
        // or context.m().v() change.
        no.torteno.tools.i.h.b(context.m().L(), this::reload)
                .a(
                        settings.marportDirectory.n(),
                        settings.marportGear.n(),
                        settings.marportUpperSensorId.n(),
                        settings.marportLowerSensorId.n(),
                        settings.marportOpeningSensorId.n(),
                        settings.marportNominalOpening.n(),
                        context.m().v());
    }

    private void reload() {
        final var builder = new ImmutableList.Builder<TrawlDataSet>();

        // Opening ID and nominal opening count as one group. For example, upper ID plus nominal
        // gives 2 and files are read; upper ID alone gives 1 and the result is an empty list.
        final int samplerCount =
                (settings.marportUpperSensorId.o().isPresent() ? 1 : 0) +
                        (settings.marportLowerSensorId.o().isPresent() ? 1 : 0) +
                        ((settings.marportOpeningSensorId.o().isPresent() ||
                                settings.marportNominalOpening.o().isPresent()) ? 1 : 0);

        // Below two groups, TrawlSeriesBuilder could not derive both depths for any sample, so no
        // files are read.
        if (samplerCount >= 2) {
            settings.marportDirectory.o().ifPresent(path -> {
                new aH(context::k, "Loading trawl data from\n" + path)
                        .a(false)
                        .a(task -> {
                            try {
                                final var files = no.torteno.tools.f.h.a(path, task);

                                for (final var file : files) {
                                    if (task.c()) return;

                                    // A new parser for each file, because the parser keeps
                                    // per-file state and a settings snapshot.
                                    builder.add(new MarportFileParser(settings).parse(file, task));
                                }
                            } catch (IOException e) {
                                no.torteno.tools.j.d.b.log(
                                        Level.WARNING, "Error listing files in " + path, e);
                            }
                        });
            });
        }

        // Posted even when empty, so earlier results are cleared when the settings no longer allow
        // loading.
        data = builder.build();
        results.a(data);
    }

}
