/*
 * Represents a plug-in work file in the file list; it reports no pings, so its summary is built
 * from an empty list.
 */
package no.torteno.profos.common.data.io.work;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.DataMetadata;

import no.torteno.profos.common.data.ProfosDataFile;

/**
 * A school work file (school-N.work) in the PROFOS file list: the plug-in's own work, holding no pings.
 */
public final class ProfosWorkFile extends ProfosDataFile {

    public ProfosWorkFile(Path path) {
        super(path);
    }

    @Override
    protected List<DataMetadata> readSamples() {
        return List.of();
    }
}
