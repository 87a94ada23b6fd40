/*
 * Defines the PROMUS database schema: the table classes it adds on top of the core LSSS tables,
 * and the schema version recorded as a DBParameter row. readVersion reads that version from a
 * database and reports "0" when it is absent. createUpgrade pairs it with the target version and
 * an upgrader that reads its steps from classpath resources. applyUpgrade loads default content
 * from the plugin's home folder, adds the version row, and writes the result into a database. It
 * logs and rethrows I/O failures as unchecked exceptions.
 */
package no.torteno.promus.lsss.engine.database.tables;

import java.awt.Component;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.Columns;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.promus.lsss.engine.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.ConcatList;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;
import no.torteno.tools.db.content.DatabaseContent;
import no.torteno.tools.db.schema.ResourceUpgrader;
import no.torteno.tools.db.schema.SchemaDefinition;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.VersionUpgrade;

import org.jetbrains.annotations.Nullable;

public final class PromusDatabase extends SchemaDefinition {
  /**
   * DBParameter name under which the schema version is stored; readVersion looks it up and
   * createContext writes it.
   */
  public static final String versionKey = "PromusVersion";
  
  /**
   * Target schema version, used by createUpgrade as the version to reach and written into the
   * database by createContext.
   */
  public static final String version = "3";

  public PromusDatabase() {
    super("PROMUS");
  }

  /**
   * Default content folder, resolved once when the class loads: <LSSS
   * home>/plugins/promus/data/database/default/content.
   */
  public static final Path contentPath = LsssContext.getHomeDirectory().resolve("plugins").resolve("promus")
      .resolve("data").resolve("database").resolve("default").resolve("content");

  /**
   * Immutable list of PROMUS tables; getTableClasses returns it as is and createTableList appends
   * it after the core tables.
   */
  public static final List<Class<? extends PersistentObject>> tableClasses = List.of(
      ScatterType3D.class, SchoolCategorySystem3D.class,
      SchoolObjectType3D.class, BoxRefType3D.class, ScatterObject3D.class, Scatter3D.class,
      ScatterData3D.class, SchoolCategory3D.class, SchoolGrow3D.class,
      Preprocess3D.class, SchoolDetect3D.class, SchoolMorphology3D.class,
      SchoolData3D.class, SchoolPosition3D.class
  );

  @Override
  public List<Class<? extends PersistentObject>> getTableClasses() {
    return tableClasses;
  }

  /**
   * Core tables come first, then the PROMUS ones, so content built from this list also covers core
   * tables such as DBParameter.
   */
  public static List<Class<? extends PersistentObject>> createTableList() {
    return new ConcatList<>(CoreDatabase.TABLE_CLASSES, tableClasses);
  }

  /**
   * Finds DBParameter rows named versionKey; with no row the result is "0", so an unstamped
   * database counts as version 0, and with several rows the first one's value wins.
   */
  public String readVersion(Database database) {
    final List<DBParameter> parameters = database.findByProperty(
        DBParameter.class, Columns.PARAMETER_NAME, versionKey);

    return parameters.isEmpty() ? "0" : parameters.getFirst().getParValue();
  }

  public String getVersion() {
    return version;
  }

  /**
   * parent may be null and is only passed on to ResourceUpgrader; getVersion supplies the target
   * and readVersion reads the current version from each database.
   */
  public VersionUpgrade<Database> createUpgrade(final @Nullable Component parent) {
    return new VersionUpgrade<>("PROMUS database", getVersion(), this::readVersion, new ResourceUpgrader(
        parent, "no/torteno/promus/lsss/resources/databaseUpgrade"));
  }

  /**
   * clearPredicate is passed unchanged to DatabaseContent.applyTo and selects which table classes
   * it treats as to be cleared.
   */
  public void applyUpgrade(final Database database,
                                      final Predicate<Class<? extends PersistentObject>> clearPredicate) {
    try {
      // An IOException is logged as a warning and rethrown as an UncheckedIOException.
      createContext().applyTo(database, clearPredicate);
    } catch (final IOException e) {
      Log.LOGGER.log(Level.WARNING, e.getMessage(), e);
      throw new UncheckedIOException(e.getMessage(), e);
    }
  }

  /**
   * Loads the content for every core and PROMUS table from contentPath, then adds a version row so
   * that applying it also stamps the database with the current version.
   */
  public static DatabaseContent createContext() {
    final DatabaseContent tempDb = new DatabaseContent(createTableList(), contentPath);
    tempDb.getEntities()
        .get(DBParameter.class)
        .add(new DBParameter(versionKey, version));

    return tempDb;
  }
}
