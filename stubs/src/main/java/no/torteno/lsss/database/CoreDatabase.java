// Stand-in for the desktop host's database: its core tables, opened through Hibernate on an H2 file.
package no.torteno.lsss.database;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.DBParameter;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;

public final class CoreDatabase {

    public static final List<Class<? extends PersistentObject>> TABLE_CLASSES = List.of(Nation.class,
            Platform.class, Survey.class, Observation.class, AcousticCategory.class, Purpose.class,
            DBParameter.class);

    private CoreDatabase() {
    }

    /**
     * Opens (creating when missing) the database file {@code lsss} in the folder, with the core tables and the
     * plug-ins' tables.
     */
    public static Database open(Path folder, List<Class<? extends PersistentObject>> pluginTables) {
        List<Class<? extends PersistentObject>> tables = new ArrayList<>(TABLE_CLASSES);
        pluginTables.stream().filter(t -> !tables.contains(t)).forEach(tables::add);
        return new Database("jdbc:h2:file:" + folder.toAbsolutePath().resolve("lsss"), "sa", "", tables);
    }
}
