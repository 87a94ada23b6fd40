/*
 * Provides upgrades for a database from SQL scripts on the class path, one per version.
 * getUpgrader only checks that the script exists. The script is read and run later, each time the
 * returned upgrader is applied to a database. Its statements run in order inside one run of the
 * database's session runner.
 */
package no.torteno.tools.db.schema;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import no.torteno.tools.db.Database;
import no.torteno.tools.upgrade.UpgradeException;
import no.torteno.tools.upgrade.Upgrader;
import no.torteno.tools.upgrade.UpgraderProvider;

import org.jetbrains.annotations.Nullable;

/**
 * The upgrade of a database from a version is the SQL script {@code <folder>/<version>.sql} on the class path
 * (statements separated by semicolons), run in one session; a version without one has no upgrade.
 */
public class ResourceUpgrader implements UpgraderProvider<Database> {
    @Nullable
    private final Component parent;
    private final String folder;

    /**
     * @param parent where a failure would be shown; null for none
     */
    public ResourceUpgrader(@Nullable Component parent, String folder) {
        this.parent = parent;
        this.folder = folder;
    }

    @Override
    @Nullable
    public Upgrader<Database> getUpgrader(String version) {
        String resource = folder + "/" + version + ".sql";
        // A null result tells the caller that this version has no upgrade.
        if (ResourceUpgrader.class.getClassLoader().getResource(resource) == null) {
            return null;
        }
        return database -> {
            String script;
            try (InputStream in = ResourceUpgrader.class.getClassLoader().getResourceAsStream(resource)) {
                script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                // An unreadable script becomes an UpgradeException that names the resource.
                throw new UpgradeException("Reading " + resource + " failed", e);
            }
            database.getSessionRunner().run(session -> {
                // Example: "create table t(x int);\ninsert into t values(1);\n" splits into two
                // statements and a trailing blank piece, which is skipped; a failing statement
                // throws out of the session run.
                for (String statement : script.split(";")) {
                    if (!statement.isBlank()) {
                        session.createNativeQuery(statement).executeUpdate();
                    }
                }
            });
            // The same database object is handed back as the upgraded one.
            return database;
        };
    }
}
