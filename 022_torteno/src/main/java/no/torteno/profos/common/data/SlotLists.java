/*
 * Builds the playback model's list of file entries for a loaded data set and orders that list by
 * ping time. The file list comes from the data set's FileSet. Each data file's samples are read
 * through its factory, giving one time per sample, and the entries are sorted by those times when
 * the counts agree.
 */
package no.torteno.profos.common.data;

import java.util.Comparator;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Makes the playback model's scene, the entries of the PROFOS files, for a data set the PROFOS file source loaded.
 */
public final class SlotLists {

    public static final SlotLists FACTORY = new SlotLists();

    private SlotLists() {
    }

    /**
     * The entries of the files the data set was loaded from (its {@link FileSet}), indexed from 0 in the order of the
     * data set's pings (time order, as the data files' samples are sorted there); none for a data set that no file
     * source loaded.
     */
    public no.torteno.profos.model.DataFileSet create(DataFileSet table) {
        FileSet files = table.getMetadata(FileSet.class);
        if (files == null)
            return new no.torteno.profos.model.DataFileSet();
        no.torteno.profos.model.DataFileSet slots = new no.torteno.profos.model.DataFileSet(files.getPaths(),
                new DataStore(), new CancelToken());
        // The comparator looks up each entry's time through getIndex, so the indices are set
        // before sorting and renewed after it.
        slots.reindex();
        // The entries stand in file order, each file's as its data file's samples: sorted by those samples' times.
        long[] times = files.dataFiles().stream().flatMap(file -> file.getFactory()
                .createSource(DataDefaults.defaults(), new CancelToken()).getSamples().stream())
                .mapToLong(DataMetadata::getTime).toArray();
        // Sorting only when every entry has exactly one time keeps times[entry.getIndex()] in
        // bounds; otherwise the entries stay in file order. For example, entries with times 30, 10
        // and 20 end up in the order 1, 2, 0 and are then renumbered 0, 1, 2.
        if (times.length == slots.getFiles().size()) {
            slots.getFiles().sort(Comparator.comparingLong(entry -> times[entry.getIndex()]));
            slots.reindex();
        }
        return slots;
    }
}
