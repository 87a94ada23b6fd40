// Stand-in for the desktop host's model of a plug-in's data-file source: the files loaded into the source's data
// store and the one selected.
package no.torteno.lsss.core.data.sources.files;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Loading makes the store's current data set: a ping (time and position) for each sample of the loaded data files, in
 * time order (file order among equal times) and numbered from 0, with the {@link FileSet} as its metadata.
 */
public class FileSourceModel {
    private final DataStore store;
    @Nullable
    private volatile FileItem selected;

    public FileSourceModel(DataStore store) {
        this.store = store;
    }

    public DataStore getStore() {
        return store;
    }

    @Nullable
    public FileItem getSelected() {
        return selected;
    }

    public void select(@Nullable FileItem file) {
        selected = file;
    }

    public void load(FileSet files, @Nullable FileItem selectedFile) {
        List<Ping> pings = new ArrayList<>();
        for (DataFile file : files.dataFiles()) {
            for (DataMetadata sample : file.getFactory().createSource(DataDefaults.defaults(), new CancelToken())
                    .getSamples()) {
                Ping ping = new Ping(Instant.ofEpochMilli(sample.getTime()));
                ping.setPosition(sample.getPosition());
                pings.add(ping);
            }
        }
        pings.sort(Comparator.comparing(Ping::getTime));
        for (int i = 0; i < pings.size(); i++) {
            pings.get(i).setPingNumber(i);
        }
        DataFileSet set = new DataFileSet(pings, 0f);
        set.addMetadata(files);
        selected = selectedFile;
        store.setCurrent(set);
    }
}
