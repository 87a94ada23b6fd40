/*
 * Implements ResultSource from the data store's current data set: it reads the set's FileSet and
 * yields one calibration table for each folder that holds a loaded file.
 */
package no.torteno.profos.plugin.view.echogram;

import java.nio.file.Path;
import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.reader.calibration.table.CalibrationTable;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.profos.model.data.ResultSource;

/**
 * The calibrations of the PROFOS files loaded into the plug-in's data store: one for each folder they lie in.
 */
public final class EchogramData implements ResultSource {

    private final DataStore dataStore;

    public EchogramData(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    @Override
    public Stream<CalibrationTable.Source> values() {
        FileSet files = dataStore.getCurrent().getMetadata(FileSet.class);
        if (files == null)
            return Stream.empty();
        // Paths are made absolute before taking the parent, so a bare file name still yields its
        // folder. Paths with no parent are dropped, and two files in one folder give a single
        // table.
        return files.getPaths().stream().map(path -> path.toAbsolutePath().getParent()).filter(Objects::nonNull)
                .distinct().map((Path folder) -> CalibrationTable.forFolder(folder));
    }
}
