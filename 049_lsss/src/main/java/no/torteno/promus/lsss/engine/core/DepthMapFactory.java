/*
 * Builds the loaded source of depth maps for one calendar. create hands the calendar, entry loader
 * and listener to a LoadedSource for DepthKind data, with toDepthMaps as its converter.
 * toDepthMaps turns each DepthRecord of a ping that has entries into a DepthMap keyed by calendar
 * position.
 */
package no.torteno.promus.lsss.engine.core;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.param.Unit;
import no.torteno.lsss.core.loading.EntryLoader;
import no.torteno.lsss.core.loading.LoadedSource;
import no.torteno.promus.storage.depth.model.DepthEntry;
import no.torteno.promus.storage.depth.model.DepthKind;
import no.torteno.promus.storage.depth.model.DepthRecord;
import no.torteno.tools.context.ExecutionContext;
import no.torteno.tools.progress.ProgressListener;

final class DepthMapFactory {
    private DepthMapFactory() {
    }

    static LoadedSource<DepthMap> create(
            final ExecutionContext context,
            final DataFileSet calendar,
            final EntryLoader<DepthMap> entryLoader,
            final ProgressListener<? super DepthMap> changedListener) {
        return new LoadedSource<>(context, calendar, entryLoader, changedListener,
                       DepthKind.class, DepthMapFactory::toDepthMaps);
    }

    private static Stream<DepthMap> toDepthMaps(
            final DataFileSet calendar, final Ping dataset) {
        // Records with no entries are dropped, so no empty DepthMap is produced.
        return dataset.streamOf(DepthRecord.class)
                      .filter(d -> !d.getEntries().isEmpty())
                      .map(d -> {
                          // TreeMap orders the keys by PingIndex, giving DepthMap a navigable view
                          // ordered by position.
                          final NavigableMap<PingIndex, DepthEntry> map =
                                  new TreeMap<>();
                          for (Map.Entry<Long, DepthEntry> entry : d
                                  .getEntries().entrySet()) {
                              // Each long key becomes a position through floorPosition; when two
                              // keys map to the same position, the later entry replaces the
                              // earlier one.
                              map.put(calendar.floorPosition(
                                      Unit.of(entry.getKey()), Unit.BASE),
                                      entry.getValue());
                          }
                          return new DepthMap(map);
                      });
    }

}
