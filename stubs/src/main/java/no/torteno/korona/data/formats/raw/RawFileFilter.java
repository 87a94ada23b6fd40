// Stand-in for the processing engine's raw data file filter: picks the files of its own raw format (the stand-in's
// datagram files).
package no.torteno.korona.data.formats.raw;

import java.util.Collection;
import java.util.stream.Stream;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DatagramFile;

public final class RawFileFilter {

    private RawFileFilter() {
    }

    public static Stream<DatagramFile> select(Collection<? extends DataFile> files) {
        return files.stream().filter(DatagramFile.class::isInstance).map(DatagramFile.class::cast);
    }
}
