// Stand-in for the desktop host's application model: the state the host's views share.
package no.torteno.lsss.model;

public class LsssModel {
    private final DatabaseModel databaseModel = new DatabaseModel();
    private final ViewSync viewSync = new ViewSync();

    public DatabaseModel getDatabaseModel() {
        return databaseModel;
    }

    public ViewSync getViewSync() {
        return viewSync;
    }
}
