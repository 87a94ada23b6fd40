// Stand-in for the processing engine's samples of a channel ping: values from a start sample on.
package no.torteno.korona.data.ping.channel.base;

import org.jetbrains.annotations.Nullable;

public class PingSamples {
    @Nullable
    private BasePing owner;
    private int startSample;
    private float[] values = new float[0];

    public PingSamples(BasePing owner) {
        this.owner = owner;
    }

    public void setOwner(BasePing owner) {
        this.owner = owner;
    }

    public void setStartSample(int startSample) {
        this.startSample = startSample;
    }

    public void setValues(float[] values) {
        this.values = values;
    }
}
