/*
 * Describes the "2D" database schema: its five entity classes, its target version "1", how the
 * stored version is read and how the schema is upgraded. The version is kept as a DBParameter row
 * named "2DVersion". createUpgradeStep pairs the target version with readStoredVersion and a
 * resource-based upgrader. upgrade loads the default content from the plugin's content folder,
 * together with a fresh version row, so a later read returns the current version.
 */
package no.torteno.prombe.lsss.engine.database.tables;

import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.lsss.LsssEngine;
import no.torteno.lsss.database.DbColumns;
import no.torteno.lsss.database.LsssTables;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterType2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Type2D;
import no.torteno.tools.ConcatList;
import no.torteno.tools.database.DatabaseObject;
import no.torteno.tools.database.DatabaseSession;
import no.torteno.tools.database.content.ContentLoader;
import no.torteno.tools.database.schema.DatabaseSchema;
import no.torteno.tools.database.schema.ResourceUpgrader;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeStep;

import org.jetbrains.annotations.Nullable;

public class Database2D extends DatabaseSchema {

    private static final String versionKey = "2DVersion";
    private static final String CURRENT_VERSION = "1";
    /**
     * Resolves to the engine home followed by plugins/prombe/data/database/default/content, and is
     * fixed when the class is initialised.
     */
    private static final Path contentPath = LsssEngine.getHomeDir()
            .resolve("plugins").resolve("prombe")
            .resolve("data").resolve("database")
            .resolve("default").resolve("content");

    public Database2D() {
        super("2D");
    }

    @Override
    public String readStoredVersion(DatabaseSession sess) {
        List<DBParameter> dbParameterList = sess.find(DBParameter.class, DbColumns.PARAMETER_NAME, versionKey);
        // With no matching row the stored version is "0", which is below CURRENT_VERSION "1". With
        // several rows, the first one in the returned list wins.
        return dbParameterList.isEmpty() ? "0" : dbParameterList.get(0).getParValue();
    }

    @Override
    public String getVersion() {
        return CURRENT_VERSION;
    }

    @Override
    public UpgradeStep<DatabaseSession> createUpgradeStep(@Nullable Component renderer) {
        return new UpgradeStep<>(getVersion(), this::readStoredVersion, new ResourceUpgrader(renderer, "no/torteno/prombe/lsss/resources/databaseUpgrade"));
    }

    @Override
    public List<Class<? extends DatabaseObject>> getEntityClasses() {
        return entityClasses;
    }

    public static List<Class<? extends DatabaseObject>> buildSchemaClasses() {
        // Joins the core LSSS tables and the 2D entities into one list, which the content loader
        // receives.
        return new ConcatList<>(LsssTables.TABLE_CLASSES, entityClasses);
    }

    @Override
    public void upgrade(DatabaseSession sess, Predicate<Class<? extends DatabaseObject>> acceptor) {
        try {
            // The acceptor decides which classes get loaded. An IOException while reading content
            // is only logged, so the caller gets no error back from upgrade.
            createVersionedDatabase().load(sess, acceptor);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }
    // Default content plus the parameter recording the current 2D schema version
    private static ContentLoader createVersionedDatabase() {
        ContentLoader res = new ContentLoader(buildSchemaClasses(), contentPath);
        res.getContent().get(DBParameter.class).add(new DBParameter(versionKey, CURRENT_VERSION));
        return res;
    }
    public static final List<Class<? extends DatabaseObject>> entityClasses
            = ImmutableList.of(ScatterType2D.class, Type2D.class, ScatterObject2D.class, Scatter2D.class, ScatterData2D.class);
}
