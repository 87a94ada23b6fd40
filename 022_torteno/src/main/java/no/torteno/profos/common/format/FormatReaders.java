/*
 * Decides whether the PROFOS file source accepts a file by the end of its name alone.
 */
package no.torteno.profos.common.format;

import no.torteno.korona.data.DataStore;
import no.torteno.profos.model.DataFileSet;
import no.torteno.tools.file.FileEntry;
import no.torteno.tools.gui.file.ReaderFactory;

/**
 * The file formats the PROFOS file source reads.
 */
public final class FormatReaders {

    /** SH80 ".dat", SONAR-netCDF ".nc", the engine's raw data files and the plug-in's work files. */
    public static final ReaderFactory PROFOS = file -> {
        String name = file.getFileName().toString();
        // The suffix test is case-sensitive, so a name ending in ".DAT" is not accepted, and the
        // file is never opened.
        return name.endsWith(".dat") || name.endsWith(DataFileSet.ncExtension)
                || name.endsWith(DataStore.DATAGRAM_EXTENSION) || name.endsWith(FileEntry.WORK_EXTENSION);
    };

    private FormatReaders() {
    }
}
