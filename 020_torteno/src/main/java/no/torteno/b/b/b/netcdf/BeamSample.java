/*
 * Points to one ping of one beam. sampleIndex is the ping's position in that beam's time array,
 * and index2 is its position in the merged list from NcFileReader.listSamples. The entry name and
 * ordering use index2, and readPing hands the entry to PingReader.
 */
package no.torteno.b.b.b.netcdf;

import java.nio.file.Path;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;

class BeamSample extends DataEntry {
    private final Beam beam;
    private final int index2;
    private final int sampleIndex;

    BeamSample(Beam beam, int index, int sampleIndex) {
        this.beam = beam;
        this.index2 = index;
        this.sampleIndex = sampleIndex;
    }

    @Override
    public Ping readPing(PingLoader loader, EchoType echoType) {
        return PingReader.readPing(this, loader, echoType);
    }

    @Override
    public Path getPath() {
        return beam.getReader().getPath();
    }

    @Override
    public String getEntryName() {
        return Integer.toString(index2);
    }

    @Override
    protected int compareByName(DataEntry p2) {
        // Comparing with a DataEntry of another type throws ClassCastException.
        var e2 = (BeamSample) p2;
        return Integer.compare(index2, e2.index2);
    }

    Beam getBeam() {
        return beam;
    }

    int getSampleIndex() {
        return sampleIndex;
    }
}
