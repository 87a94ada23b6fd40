package no.torteno.profos.core.work;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.sync.TimeOffsetProvider;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.common.data.SlotLists;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.ui2.ProfosDataPlugin;
import no.torteno.profos.plugin.view.echogram.TimeMode;
import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.tools.Holder;
import no.torteno.tools.BinarySearch;
import no.torteno.tools.event.ChangeSignal;

import org.jspecify.annotations.Nullable;

/**
 * Maps between the pings of the current data file and the school keys of the playback model.
 */
public final class ProfosDataIndex {

    private final LsssContext host;
    private final Holder<OmniTool> omniTool = new Holder<>();
    private final DataStore dataStore;
    private final ChangeSignal changeSet = new ChangeSignal();
    private final ProfosDataPlugin dataPlugin;
    private final PlaybackModel playback;
    private TimeMode timeMode = TimeMode.CENTER_WHEN_NEEDED;

    public ProfosDataIndex(LsssContext host, DataStore dataStore, ProfosDataPlugin dataPlugin, PlaybackModel playback) {
        this.host = host;
        this.dataStore = dataStore;
        this.dataPlugin = dataPlugin;
        this.playback = playback;
        // The scene is rebuilt on every store change, and the stored time mode is reapplied on
        // every layer change.
        dataStore.getChanges().addListener(this::onChange);
        playback.getActiveLayerChanges().addListener(() -> applyTimeMode(timeMode));
    }

    public void lookupTool() {
        omniTool.set(host.getComponents().lookup(OmniTool.class));
    }

    public PlaybackModel getPlayback() {
        return playback;
    }

    public ChangeSignal getChangeSet() {
        return changeSet;
    }

    public DataFileSet getCurrentDataFile() {
        return dataStore.getCurrent();
    }

    public TimeOffsetProvider getTimeOffsetProvider() {
        return dataPlugin.getTimeOffsetProvider();
    }

    /**
     * Returns the ping of the given school key. A key without a ping is looked up by its index, counted from the first
     * ping of the current data file.
     *
     * @param key School key
     *
     * @return Ping, or {@code null}
     */
    public @Nullable Ping selectTransducer(DataEntry key) {
        // Keys that carry a ping map straight to it.
        Ping ping = key.getPing();
        if (ping != null)
            return ping;
        PingRange info = getCurrentDataFile().getTotalRange();
        if (info.isEmpty())
            return null;
        // Index 3 in a file whose first ping is 100 gives ping 103.
        long targetPing = key.getIndex() + info.begin().getPingNumber();
        return getCurrentDataFile().getPing(targetPing);
    }

    /**
     * Inverse of selectTransducer for the current scene.
     */
    private @Nullable DataEntry matchTransducer(Ping ping) {
        List<DataEntry> scene = playback.getSceneData().getFiles();
        if (scene.isEmpty())
            return null;

        // Only the first key is checked, so a scene is treated as either all keys with pings or
        // all keys without.
        if (scene.getFirst().getPing() == null) {

            // Index scene by ping number
            PingRange info = getCurrentDataFile().getTotalRange();
            if (info.isEmpty())
                return null;
            // Ping 105 with first ping 100 gives scene entry 5. A shift before the first ping or
            // past the end gives null.
            int shift = ping.getPingNumber() - info.begin().getPingNumber();
            return shift >= 0 && shift < scene.size() ? scene.get(shift) : null;

        }

        // The binary search relies on the scene keys being sorted by ping.
        int index = BinarySearch.search(scene, ping.getTimeMillis(), entry -> entry.getPing().getTimeMillis());
        return index < 0 ? null : scene.get(index);
    }

    public @Nullable DataEntry findTransducer(Ping ping) {
        // The offset is applied before matching, and findPingTime removes it again, so the two map
        // in opposite directions.
        return matchTransducer(getTimeOffsetProvider().applyOffset(ping));
    }

    /**
     * Get the ping for the given school key, mapped back through the time offset provider.
     *
     * @param trace School key
     *
     * @return Mapped ping, or {@code null}
     */
    public @Nullable Ping findPingTime(DataEntry trace) {
        Ping ping = selectTransducer(trace);
        if (ping == null)
            return null;
        return getTimeOffsetProvider().removeOffset(ping);
    }

    /**
     * Refresh the omni tool and make the school key matching the given ping the current frame.
     *
     * @param ping Ping
     */
    public void applyPing(@Nullable Ping ping) {
        if (ping == null)
            return;
        DataEntry trace = matchTransducer(ping);
        if (trace == null)
            return;
        // Uses the tool stored by the last lookupTool call.
        omniTool.get().refreshView();
        playback.setCurrentFrame(trace);
    }

    /**
     * The scene is replaced before the events fire, so listeners see the new scene data.
     */
    private void onChange(DataFileSet table) {

        // Rebuild the scene data for the new table and notify listeners
        no.torteno.profos.model.DataFileSet slots = SlotLists.FACTORY.create(table);
        playback.setSceneData(slots);
        host.getModel().getDataEvents().fire(table);
        changeSet.fire();

    }

    public TimeMode getTimeMode() {
        return timeMode;
    }

    public void setTimeMode(TimeMode timeMode) {
        this.timeMode = timeMode;
    }

    /**
     * Uses the argument rather than the field; the layer listener passes the field. Returns
     * without effect on an empty range, no current frame or an unmapped key.
     */
    public void applyTimeMode(TimeMode timeMode) {
        PingRange info = host.getViewer().getVisibleRange();
        if (info.isEmpty())
            return;
        DataEntry trace = playback.getCurrentFrame();
        if (trace == null)
            return;
        Ping ping = findPingTime(trace);
        if (ping == null)
            return;
        timeMode.apply(host.getViewer(), info, ping);
    }

}
