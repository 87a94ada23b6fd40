package no.torteno.promus.lsss.engine.core;

import java.util.NavigableMap;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.storage.depth.model.DepthEntry;

/**
 * Holds depth entries keyed by their position.
 */
public final class DepthMap {
    /**
     * The map of depth entries.
     */
    private final NavigableMap<PingIndex, DepthEntry> map;

    /**
     * The map is stored as given, not copied, so changes made through getMap or by the creator
     * show up in every holder.
     */
    DepthMap(final NavigableMap<PingIndex, DepthEntry> map) {
        this.map = map;
    }

    public NavigableMap<PingIndex, DepthEntry> getMap() {
        return map;
    }
}
