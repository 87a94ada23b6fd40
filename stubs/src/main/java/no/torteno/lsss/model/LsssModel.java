// Stand-in for the desktop host's application model: the state the host's views share.
package no.torteno.lsss.model;

public class LsssModel {
    private final DatabaseModel databaseModel = new DatabaseModel();

    public DatabaseModel getDatabaseModel() {
        return databaseModel;
    }
}
