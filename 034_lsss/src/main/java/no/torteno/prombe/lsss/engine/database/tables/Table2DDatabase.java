/*
 * Defines the "2D" schema: five persistent table classes, a stored version kept in a DBParameter
 * row named "2DVersion", and the current version "1". readVersion and currentVersion feed a
 * VersionUpgrade that runs resource upgrade scripts. upgrade applies default content loaded from
 * CONTENT_PATH, covering both the core and the 2D table classes. That content also carries the
 * version row.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.korona.Korona;
import no.torteno.lsss.database.Columns;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterType2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Type2D;
import no.torteno.tools.ConcatList;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;
import no.torteno.tools.db.content.DatabaseContent;
import no.torteno.tools.db.schema.ResourceUpgrader;
import no.torteno.tools.db.schema.SchemaDefinition;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.Upgrader;
import no.torteno.tools.upgrade.VersionUpgrade;

import org.jetbrains.annotations.Nullable;

public final class Table2DDatabase extends SchemaDefinition {
    private static final String VERSION_PARAM_NAME = "2DVersion";
    private static final String DATABASE_VERSION = "1";
    /**
     * Resolved once at class load from the Korona home directory, giving
     * home/plugins/prombe/data/database/default/content.
     */
    public static final Path CONTENT_PATH = Korona.getHomeDir().resolve("plugins")
            .resolve("prombe").resolve("data").resolve("database").resolve("default").resolve("content");
    public static final List<Class<? extends PersistentObject>> TABLE_CLASSES = List.of(ScatterType2D.class,
            Type2D.class,
            ScatterObject2D.class,
            Scatter2D.class,
            ScatterData2D.class);

    public Table2DDatabase() {
        super("2D");
    }

    @Override
    public List<Class<? extends PersistentObject>> getTableClasses() {
        return TABLE_CLASSES;
    }

    /**
     * Core table classes come first, then the 2D ones, so content built from this list spans both
     * sets.
     */
    public static List<Class<? extends PersistentObject>> withUpgrades() {
        return new ConcatList(CoreDatabase.TABLE_CLASSES, TABLE_CLASSES);
    }

    public String readVersion(Database db) {
        List<DBParameter> versionQueryResults = db.findByProperty(
                DBParameter.class,
                Columns.PARAMETER_NAME,
                VERSION_PARAM_NAME);
        // A database with no version row counts as "0", which is lower than currentVersion "1".
        if (versionQueryResults.isEmpty()) {
            return "0";
        } else {
            // If several rows share the name, only the first one returned is used.
            return versionQueryResults.getFirst().getParValue();
        }
    }

    public String currentVersion() {
        return DATABASE_VERSION;
    }

    /**
     * parent may be null and is passed on to ResourceUpgrader; readVersion is passed as a method
     * reference, so the stored version is read when the upgrader runs.
     */
    public Upgrader<Database> createUpgrader(@Nullable Component parent) {
        return new VersionUpgrade<>("2D database",
                currentVersion(),
                this::readVersion,
                new ResourceUpgrader(parent, "no/torteno/prombe/lsss/resources/databaseUpgrade"));
    }

    public void upgrade(Database db, Predicate<Class<? extends PersistentObject>> explicitDelete) {
        try {
            // An IOException is only logged as a warning, so the caller is not told that the
            // content was not applied.
            createDatabaseManager().applyTo(db, explicitDelete);
        } catch (IOException e) {
            Log.LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
    }

    // Default content from CONTENT_PATH, including the 2D version parameter
    public static DatabaseContent createDatabaseManager() {
        DatabaseContent content = new DatabaseContent(withUpgrades(),
                CONTENT_PATH);
        // Appending the version row means applying this content also records DATABASE_VERSION
        // under "2DVersion", which readVersion later finds.
        content.getEntities().get(DBParameter.class).add(new DBParameter(VERSION_PARAM_NAME, DATABASE_VERSION));
        return content;
    }
}
