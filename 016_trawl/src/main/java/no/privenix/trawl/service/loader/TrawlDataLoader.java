/*
 * Merges the two per-make loaders into one list. It creates both loaders, and one listener on both
 * result channels calls refresh(), which rebuilds data as the Marport sets followed by the Scanmar
 * sets and then fires changeNotifier for anyone watching getData().
 */
package no.privenix.trawl.service.loader;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.lsss.a_2;
import no.torteno.tools.i.c;
import no.privenix.trawl.config.TrawlSettings;

public class TrawlDataLoader {
    private final MarportLoader marport;
    private final ScanmarLoader scanmar;

    private final c changeNotifier = new c();
    private List<TrawlDataSet> data = List.of();

    public TrawlDataLoader(TrawlSettings settings, a_2 context) {
        marport = new MarportLoader(context, settings);
        scanmar = new ScanmarLoader(context, settings);

        // One listener serves both loaders. refresh() reads both data fields, so a publication
        // from either loader also includes the other's latest list.
        var listener = no.torteno.tools.i.h.b(context.m().L(), this::refresh);
        marport.results.a(listener);
        scanmar.results.a(listener);
    }

    public c getChangeNotifier() {
        return changeNotifier;
    }

    public List<TrawlDataSet> getData() {
        return data;
    }

    private void refresh() {
        data = new ImmutableList.Builder<TrawlDataSet>()
                .addAll(marport.data)
                .addAll(scanmar.data)
                .build();
        changeNotifier.c();
    }
}
