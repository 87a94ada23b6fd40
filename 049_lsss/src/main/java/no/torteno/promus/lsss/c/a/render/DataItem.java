package no.torteno.promus.lsss.c.a.render;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Component node that renders ping data. Its ItemData must be set before any accessor that reads
 * it is called.
 */
public abstract class DataItem extends ComponentNode {

    @Nullable
    private ItemData data;

    protected DataItem(Section<? extends DataItem> owner) {
        super(owner);
    }

    /**
     * Render the data of one ping.
     */
    public abstract void render(School school, PingMaskSet mask, Ping frame, CancelToken cancelToken, boolean regrow);

    /**
     * Start and end come from the echo sample of the frame the data was built from.
     */
    public long getStart() {
        return getData().getPingIndex().getNtDate();
    }

    public long getEnd() {
        return getData().getPingIndex().getNtDate();
    }

    /**
     * The time of the frame the data was built from, in milliseconds.
     */
    public long getTimeMillis() {
        return getData().getPingIndex().getInstant().toEpochMilli();
    }

    /**
     * With assertions enabled, a missing setData() fails here. Without them, callers get a
     * NullPointerException on first use.
     */
    private ItemData getData() {
        assert data != null;
        return data;
    }

    /**
     * Replaces any earlier data. All accessors then refer to the new frame.
     */
    public void setData(ItemData data) {
        this.data = data;
    }

    /**
     * Get the transform of the item data.
     */
    public Transform getTransform() {
        return getData().getTransform();
    }

    /**
     * Get the sampler of the item data.
     */
    public PingTransform getSampler() {
        return getData().getSampler();
    }
    
    /**
     * Does nothing by default.
     */
    public void reset() {
        
    }
}
