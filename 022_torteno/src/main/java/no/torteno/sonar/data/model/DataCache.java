/*
 * Listener that keeps the ping of one beam type from the latest frame it is given, so readers on
 * other threads can fetch it; each new frame replaces the previous ping.
 */
package no.torteno.sonar.data.model;

import java.util.Optional;
import java.util.function.Consumer;

import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingPair;

import org.jspecify.annotations.Nullable;

/**
 * The ping of one beam type in the frame the views show, kept from the changes of the active frame for the
 * tools that work on its samples.
 */
public final class DataCache implements Consumer<Optional<PingPair>> {

    private final BeamType type;
    /**
     * Volatile, so a read on another thread sees the latest frame's ping. It is null before the
     * first non-empty frame and after an empty one.
     */
    private volatile @Nullable Ping ping;

    public DataCache(BeamType type) {
        this.type = type;
    }

    /** An empty frame leaves no ping. */
    @Override
    public void accept(Optional<PingPair> frame) {
        ping = frame.map(f -> f.getPing(type)).orElse(null);
    }

    public @Nullable Ping getPing() {
        return ping;
    }
}
