/*
 * Selects the ProfosWorkFile instances from a collection of data files, keeping the collection's
 * iteration order, and returns them already cast to that type.
 */
package no.torteno.profos.common.data.io.work;

import java.util.Collection;
import java.util.stream.Stream;

import no.torteno.korona.data.file.DataFile;

/**
 * Picks the work files out of the data files.
 */
public final class WorkFileFilter {

    private WorkFileFilter() {
    }

    public static Stream<ProfosWorkFile> select(Collection<? extends DataFile> files) {
        return files.stream().filter(ProfosWorkFile.class::isInstance).map(ProfosWorkFile.class::cast);
    }
}
