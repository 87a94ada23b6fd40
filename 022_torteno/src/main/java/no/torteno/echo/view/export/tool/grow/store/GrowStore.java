/*
 * Keeps copies of the growths of one grow run, together with the playback model they came from.
 * record stores a copy, so later changes to the caller's MaskMap do not reach the stored one.
 */
package no.torteno.echo.view.export.tool.grow.store;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.playback.PlaybackModel;
import no.torteno.school.detection.MaskMap;

/**
 * The growths of one grow run, in the order they were grown, whether or not they became schools.
 */
public final class GrowStore {

    private final PlaybackModel playback;
    /**
     * A CopyOnWriteArrayList lets readers iterate over a snapshot of the growths while a run keeps
     * adding to it.
     */
    private final List<MaskMap> growths = new CopyOnWriteArrayList<>();

    public GrowStore(PlaybackModel playback) {
        this.playback = playback;
    }

    public void record(MaskMap growth) {
        growths.add(growth.copy());
    }

    public List<MaskMap> getGrowths() {
        // Returns the live list, so growths recorded later appear in it.
        return growths;
    }

    public PlaybackModel getPlayback() {
        return playback;
    }
}
