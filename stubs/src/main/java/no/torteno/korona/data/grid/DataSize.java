// Stand-in for the processing engine's data size: the samples per channel and the number of channels of a data set.
package no.torteno.korona.data.grid;

public class DataSize {
    private final int depthSize;
    private final int channels;

    public DataSize(int depthSize, int channels) {
        this.depthSize = depthSize;
        this.channels = channels;
    }

    public int getDepthSize() {
        return depthSize;
    }

    public int getChannels() {
        return channels;
    }

    /** The number of channels. */
    public int getSize() {
        return channels;
    }
}
