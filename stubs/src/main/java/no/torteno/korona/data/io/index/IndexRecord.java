// Stand-in for the processing engine's index record: one ping of an .idx file, with the number of the data file
// (in the indexed folder's order) that holds it.
package no.torteno.korona.data.io.index;

import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

public class IndexRecord extends DataMetadata {
    private final long fileIndex;

    /**
     * @param seconds  the ping time in epoch seconds
     * @param sequence the ping's number, counted on over the index files of a survey
     * @param distance the sailed distance in nautical miles
     */
    public IndexRecord(long seconds, long sequence, double distance, @Nullable GeoPoint position, long fileIndex) {
        super(seconds * 1000, sequence, distance, position);
        this.fileIndex = fileIndex;
    }

    public long getFileIndex() {
        return fileIndex;
    }
}
