package no.torteno.profos.model;

import java.io.IOException;
import java.nio.file.Path;

import no.torteno.korona.data.ping.DataMetadata;

import org.jetbrains.annotations.Nullable;

/**
 * Reference to one ping within a data source.
 * getMetadata() returns null unless a source overrides it.
 */
@SuppressWarnings({"WeakerAccess", "EqualsAndHashcode"})
public abstract class DataEntry implements Comparable
{
    // Joins the file name and entry name in references. DataFileSet splits references on it.
    public static final String SEPARATOR = "/";

    // Set by DataFileSet.reindexFrom. equals, hashCode and compareTo use only this field, so
    // entries with the same index are the same key.
    private int index;
    // -1 until the beam index is known; 0 marks an omni ping
    private int beamIndex = -1;

    protected DataEntry()
    {
    }

    public int compareByIndex(final DataEntry o)
    {
        return Integer.compare(index, o.index);
    }

    @Override
    public int hashCode()
    {
        return index;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataEntry)) {
            return false;
        }
        final DataEntry entry = (DataEntry) o;
        return index == entry.index;
    }

    @Override
    public String toString()
    {
        return getIndex() + ": " + getReference();
    }

    public abstract Ping readPing(final PingLoader loader, final EchoType echoType) throws IOException;

    public abstract Path getPath();

    public String getFileName()
    {
        return getPath().getFileName().toString();
    }

    public abstract String getEntryName();

    public String getReference()
    {
        return getFileName() + SEPARATOR + getEntryName();
    }

    protected int compareByName(final DataEntry o)
    {
        return getEntryName().compareTo(o.getEntryName());
    }

    public int getIndex()
    {
        return index;
    }

    void setIndex(final int index)
    {
        this.index = index;
    }

    public BeamType getBeamType()
    {
        return isOmni() ? BeamType.OMNI : BeamType.VERTICAL;
    }

    public boolean isOmni()
    {
        // An unknown beam index of -1 counts as vertical in getBeamType. Check isBeamUnknown
        // first.
        return beamIndex == 0;
    }

    boolean isBeamUnknown()
    {
        return beamIndex == -1;
    }

    void setBeamIndex(final int beamIndex)
    {
        this.beamIndex = beamIndex;
    }

    /**
     * The engine's ping this entry stands for, where the entry keeps one; the entries of PROFOS files keep none and
     * are matched to the engine's pings by their index.
     */
    @Nullable
    public no.torteno.korona.data.ping.Ping getPing()
    {
        return null;
    }

    @Nullable
    public DataMetadata getMetadata()
    {
        return null;
    }

    @Override
    public int compareTo(final Object o)
    {
        // Throws ClassCastException for anything that is not a DataEntry.
        return compareByIndex((DataEntry) o);
    }
}
