/*
 * Holds the selected ping of the engine's data section and fires selection with it, wrapped in an
 * Optional, whenever it changes. Callers select by key, by nearest time or by an index offset from
 * the current ping, and all of these go through setLevel. When the engine state signals a change,
 * the selection stays at the ping nearest the old one's time, or moves to the section's first ping
 * if none was selected.
 */
package no.torteno.prombe.lsss.engine.context;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingKey;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingTime;
import no.torteno.korona.data.set.DataSection;
import no.torteno.tools.signal.ValueSignal;

import org.jetbrains.annotations.Nullable;

public class SampleSelector {

    private final EngineState owner;
    private final ValueSignal<Optional<Ping>> selection = new ValueSignal<>();
    
    /**
     * Volatile, and each method reads it once into a local so that one call works on one
     * consistent ping.
     */
    @Nullable
    private volatile Ping current;

    public SampleSelector(EngineState owner) {
        this.owner = owner;

        owner.getListeners().addListener(() -> {
            // Find previous time index.
            DataSection section = owner.getDataSection();
            Ping cur = current;
            PingKey previous;
            if (cur != null) {
                previous = section.findPing(PingTime.of(cur.getTime()), PingTime.NEAREST);
            } else {
                PingRange time = section.getPingRange();
                previous = time.isEmpty() ? null : (PingKey)time.start;
            }
            // Clearing first means the next call is not skipped as unchanged, so listeners receive
            // the ping read from the new section.
            setLevel(null);
            setLevel(previous);
        });
    }

    public ValueSignal<Optional<Ping>> getSelection() {
        return selection;
    }

    @Nullable
    public Ping getCurrent() {
        return current;
    }

    @Nullable
    public PingKey getCurrentLevel() {
        Ping cur = current;
        return cur == null ? null : cur.getKey();
    }

    public void setLevel(@Nullable PingKey level) {
        // Adjust time index.
        DataSection section = owner.getDataSection();
        // A key equal to the range end is moved back to the previous ping, so selecting the end
        // selects the ping before it.
        if (level != null && level.equals(section.getPingRange().end)) {
            level = section.previous(level);
        }
        if (getCurrentLevel() == level) {
            return;
        }
        current = level == null ? null : section.getPing(level);
        // Signal update.
        selection.fire(Optional.ofNullable(current));
    }

    public void setLevelAt(long time) {
        DataSection section = owner.getDataSection();
        PingKey newLevel = section.findPing(PingTime.of(time), PingTime.NEAREST);
        setLevel(newLevel);
    }

    /**
     * Example: current index 10 and offset -3 ask for index 7; with no current ping, or when
     * getPingAt gives null, the selection stays as it is.
     */
    public void shiftLevel(long offset) {
        // Read current.
        Ping cur = current;
        if (cur == null) {
            return;
        }
        // Find next sample.
        DataSection section = owner.getDataSection();
        PingKey newLevel = section
                .getPingAt(cur.getIndex() + offset);
        if (newLevel == null) {
            return;
        }
        setLevel(newLevel);
    }
}
