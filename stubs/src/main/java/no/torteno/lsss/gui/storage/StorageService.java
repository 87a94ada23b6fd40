// Stand-in for the desktop host's storage service: the store options plug-ins add and the table a store writes to.
package no.torteno.lsss.gui.storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.DataTable;
import no.torteno.lsss.database.tables.QualitySetting;

public class StorageService {
    private final LsssContext host;
    private final List<StorageOption> options = new CopyOnWriteArrayList<>();
    private final QualitySetting quality = new QualitySetting((short) 1);

    public StorageService(LsssContext host) {
        this.host = host;
    }

    public void addOption(StorageOption option) {
        options.add(option);
    }

    public List<StorageOption> getOptions() {
        return List.copyOf(options);
    }

    /** The data quality code stored rows are written with (the host's default data quality, 1). */
    public QualitySetting getQuality() {
        return quality;
    }

    /** The host's database and its current survey. */
    public DataTable getTargetTable() {
        return new DataTable(host.getDatabase(), host.getModel().getDatabaseModel().getSurvey());
    }
}
