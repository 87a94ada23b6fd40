package no.torteno.profos.common.data.io.work;

import java.nio.file.Path;

import no.torteno.profos.common.data.ProfosDataFile;

/**
 * A school work file (school-N.work) in the PROFOS file list: the plug-in's own work, holding no pings.
 */
public final class ProfosWorkFile extends ProfosDataFile {

    public ProfosWorkFile(Path path) {
        super(path);
    }

    @Override
    protected long[] readTimes() {
        return new long[0];
    }
}
