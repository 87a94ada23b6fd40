// Stand-in for the desktop host's database manager: the database the host has opened.
package no.torteno.lsss.database;

import no.torteno.lsss.LsssContext;
import no.torteno.tools.db.Database;

public class DatabaseManager {
    private final LsssContext host;

    public DatabaseManager(LsssContext host) {
        this.host = host;
    }

    /** The open database, or null before the host opens one. */
    public Database getStore() {
        return host.getDatabase();
    }

    /** The same as {@link #getStore}. */
    public Database getDatabaseConnection() {
        return host.getDatabase();
    }

    /** The same as {@link #getStore}. */
    public Database getDatabase() {
        return host.getDatabase();
    }
}
