/*
 * Defines the PROMUS database schema as a DatabaseDefinition: its entity classes, the target
 * schema version "3", and how a fresh schema and an upgrader are built. The version lives as a
 * DBParameter row named PromusVersion; readVersion reads it back, createConfiguration inserts it,
 * and createUpgrader pairs the two with upgrade scripts. createSchema writes the content built by
 * createConfiguration, so a newly written schema carries the same version row that readVersion
 * looks up.
 */
package no.torteno.promus.lsss.database;

import com.google.common.collect.ImmutableList;

import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.database.Columns;
import no.torteno.lsss.database.LsssDatabase;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.promus.lsss.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.ConcatenatedList;
import no.torteno.tools.database.DatabaseEntity;
import no.torteno.tools.database.DatabaseSession;
import no.torteno.tools.database.content.DatabaseContent;
import no.torteno.tools.database.schema.DatabaseDefinition;
import no.torteno.tools.database.schema.UpgradeScripts;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.upgrade.DatabaseUpgrader;

import org.jetbrains.annotations.Nullable;

public class PromusDatabase extends DatabaseDefinition {

    public static final String VERSION_PARAMETER = "PromusVersion";
    public static final String DATABASE_VERSION = "3";
    /**
     * Resolved once, when the class loads, under the application home directory as
     * plugins/promus/data/database/default/content.
     */
    public static final Path CONTENT_PATH = LsssApplication.getHomeDirectory().resolve("plugins").resolve("promus")
            .resolve("data").resolve("database").resolve("default").resolve("content");
    public static final List<Class<? extends DatabaseEntity>> ENTITY_CLASSES = ImmutableList.of(
            ScatterType3D.class,
            SchoolCategorySystem3D.class,
            SchoolObjectType3D.class,
            BoxRefType3D.class,
            ScatterObject3D.class,
            Scatter3D.class,
            ScatterData3D.class,
            SchoolCategory3D.class,
            SchoolGrow3D.class,
            Preprocess3D.class,
            SchoolDetect3D.class,
            SchoolMorphology3D.class,
            SchoolData3D.class, SchoolPosition3D.class
    );

    public PromusDatabase() {
        super("PROMUS");
    }

    public List<Class<? extends DatabaseEntity>> getEntityClasses() {
        return ENTITY_CLASSES;
    }

    /**
     * The combined mapping lists the LSSS entity classes first and then this plugin's classes, so
     * Promus content can refer to the core tables.
     */
    public static List<Class<? extends DatabaseEntity>> buildClassMapping() {
        return new ConcatenatedList(LsssDatabase.ENTITY_CLASSES, ENTITY_CLASSES);
    }

    /**
     * Takes the first DBParameter row whose name matches VERSION_PARAMETER; with no such row the
     * schema is treated as version "0", so every upgrade step counts as pending.
     */
    public String readVersion(DatabaseSession session) {
        List<DBParameter> result = session.find(DBParameter.class, Columns.PAR_NAME, VERSION_PARAMETER);
        return result.isEmpty() ? "0"
                : result.get(0).getParValue();
    }

    public String getVersion() {
        return DATABASE_VERSION;
    }

    /**
     * The target version comes from getVersion and the current one from readVersion, and the
     * scripts are loaded from the given resource folder; parent may be null.
     */
    public DatabaseUpgrader<DatabaseSession> createUpgrader(@Nullable Component parent) {
        return new DatabaseUpgrader<>(getVersion(), this::readVersion, new UpgradeScripts(parent, "no/torteno/promus/lsss/resources/databaseUpgrade"));
    }

    /**
     * An IOException is logged as a warning and rethrown as an UncheckedIOException.
     */
    public void createSchema(DatabaseSession session, Predicate<Class<? extends DatabaseEntity>> inclusionPredicate) {
        try {
            // A new DatabaseContent is built on each call, and the predicate is passed to write
            // unchanged.
            createConfiguration().write(session, inclusionPredicate);
        } catch (IOException ex) {
            Logs.LOGGER.log(Level.WARNING, ex.getMessage(), ex);
            throw new UncheckedIOException(ex.getMessage(), ex);
        }
    }

    /**
     * The content rows come from the files under CONTENT_PATH for the combined class mapping, and
     * the version row is added on top.
     */
    public static DatabaseContent createConfiguration() {
        DatabaseContent config = new DatabaseContent(buildClassMapping(), CONTENT_PATH);
        // Without this row readVersion would return "0" on the new schema.
        config.getRows().get(DBParameter.class).add(new DBParameter(VERSION_PARAMETER, PromusDatabase.DATABASE_VERSION));
        return config;
    }
}
