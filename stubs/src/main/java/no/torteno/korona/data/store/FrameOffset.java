// Stand-in for the processing engine's offset of a data frame: metres added to its pings' positions on each axis.
package no.torteno.korona.data.store;

public abstract class FrameOffset {
    public abstract float getOffsetX();

    public abstract float getOffsetY();

    public abstract float getOffsetZ();
}
