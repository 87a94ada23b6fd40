// Stand-in for the processing engine's transducer settings of a data folder: a dB offset of the samples.
package no.torteno.korona.data.io.index.settings;

import java.util.Optional;

public class TransducerSettings {
    public static final TransducerSettings DEFAULT = new TransducerSettings(Optional.empty());

    public final Optional<Float> offset;

    public TransducerSettings(Optional<Float> offset) {
        this.offset = offset;
    }
}
