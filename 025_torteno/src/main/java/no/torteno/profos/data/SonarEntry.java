/*
 * Base for one beam of sonar data in a file. Subclasses supply the file path, a name within that
 * file and how to load a record. This class keeps the sequence number that identifies the entry
 * and the channel that decides its scan mode.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.korona.data.navigation.NavigationData;

import org.jspecify.annotations.Nullable;

/**
 * Sonar entry identified by its sequence number in the file index.
 */
public abstract class SonarEntry implements Comparable {
    /**
     * Joins file name and entry name in labels; FileEntryList splits labels at the same string.
     */
    public static final String SEPARATOR = "/";

    private int sequence;
    /**
     * Stays -1 until a record is loaded; 0 means omni and any other value vertical.
     */
    private int channel = -1;

    protected SonarEntry() {
    }

    public int compareSequence(SonarEntry other) {
        return Integer.compare(sequence, other.sequence);
    }

    @Override
    public int compareTo(Object o) {
        return compareSequence((SonarEntry) o);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // Equality and hash use only the sequence number, so any two entries with the same number,
        // including fresh ones still at 0, are equal.
        return o instanceof SonarEntry other && sequence == other.sequence;
    }

    @Override
    public int hashCode() {
        return sequence;
    }

    @Override
    public String toString() {
        return sequence + ": " + getLabel();
    }

    public abstract SonarRecord load(SonarLoader loader, BeamType dataType) throws IOException;

    public abstract Path getPath();

    public String getFileName2() {
        return getPath().getFileName().toString();
    }

    public abstract String getName();

    public String getLabel() {
        return getFileName2() + SEPARATOR + getName();
    }

    protected int compareName(SonarEntry other) {
        return getName().compareTo(other.getName());
    }

    public int getSequence() {
        return sequence;
    }

    void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ScanMode getMode() {
        return isOmni()? ScanMode.OMNI : ScanMode.VERTICAL;
    }

    public boolean isOmni() {
        return channel == 0;
    }

    public boolean isVertical() {
        // True only while the channel is still the initial -1. Once loaded, a vertical entry may
        // hold another channel, and then this returns false while getMode still gives VERTICAL.
        return channel == -1;
    }

    void setChannel(int channel) {
        this.channel = channel;
    }

    public @Nullable NavigationData getNavigation() {
        return null;
    }
}
