/*
 * Builds the rows of two schools by hand, saves them with SchoolSummaryManager.saveSummary in one
 * session run, then removes the second school by time range with removeMatching. After each step
 * it counts the rows in nine tables. The counts come from HQL count queries in SCHOOL_TABLES
 * order, so the expected lists line up with that order. Besides the tables, it checks the
 * manager's own bookkeeping: the grow settings map, the preprocessing settings map and count, and
 * hasObject for each object number.
 */
package no.torteno.promus.lsss.engine.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.promus.lsss.database.CategoryType;
import no.torteno.promus.lsss.database.ObjectKind;
import no.torteno.promus.lsss.database.PromusDataType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;
import no.torteno.tools.range.SortedRangeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Storing schools' rows through the summary manager and deleting those in a time range: every row of a deleted
 * school goes, with its observation and the growing and preprocessing settings no stored school uses any more.
 */
class SchoolSummaryManagerTest {
    /**
     * Key parts shared by every row, so both schools fall in the same nation, platform and survey.
     */
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026001;
    private static final int DATE = 20261214;
    /**
     * The classes CoreDatabase.open is given for this database, including type tables that no
     * count covers.
     */
    private static final List<Class<? extends PersistentObject>> TABLES = List.of(ScatterType3D.class,
            SchoolCategorySystem3D.class, SchoolObjectType3D.class, BoxRefType3D.class, ScatterObject3D.class,
            Scatter3D.class, ScatterData3D.class, SchoolCategory3D.class, SchoolGrow3D.class, Preprocess3D.class,
            SchoolDetect3D.class, SchoolMorphology3D.class, SchoolData3D.class, SchoolPosition3D.class);
    /**
     * The tables counts() queries, in this order. Observation is counted although it is not in
     * TABLES, and SchoolGrow3D is the eighth entry, the one expected to hold a single row.
     */
    private static final List<Class<?>> SCHOOL_TABLES = List.of(Observation.class, ScatterObject3D.class,
            SchoolCategory3D.class, SchoolMorphology3D.class, SchoolData3D.class, SchoolPosition3D.class,
            SchoolDetect3D.class, SchoolGrow3D.class, Preprocess3D.class);

    @Test
    void deletesTheSchoolsInTheRangeAndTheSettingsNoSchoolUses(@TempDir Path dir) {
        // Try-with-resources closes the database at the end, even when an assertion fails.
        try (Database db = CoreDatabase.open(dir, TABLES)) {
            LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                    new UserRights(Set.of()));
            context.setDatabase(db);
            SchoolSummaryManager manager = new SchoolSummaryManager(context);

            ObservationRecords records = new ObservationRecords();
            // Times 10000000 and 11000000 keep the two schools apart, so the range below can pick
            // the second alone.
            addSchool(records, 1, 10000000, 0, 0);
            addSchool(records, 2, 11000000, 0, 1);
            // both schools were grown with the same settings: one row
            records.getSchoolGrows().add(new SchoolGrow3D(new SchoolGrow3DPK(NATION, PLATFORM, SURVEY, 0), "grow"));
            db.getSessionRunner().run(manager.saveSummary(records));
            // Every table holds two rows except SchoolGrow3D, which holds the single shared row.
            assertEquals(List.of(2L, 2L, 2L, 2L, 2L, 2L, 2L, 1L, 2L), counts(db));
            assertEquals(Map.of("grow", 0), manager.getSchoolGrowSettings());
            // Both preprocessing codes, 0 and 1, are in use after saving.
            assertEquals(2, manager.getPreprocessCount());

            ScatterObject3D second = records.getScatterObjects().get(1);
            SortedRangeSet<Long> range = new SortedRangeSet<>();
            // The range starts at the second object's time in milliseconds, as
            // ObservationTime.toMillis gives it, and ends 1 ms later, so that object is the only
            // one it matches.
            range.addBounds(ObservationTime.toMillis(second), ObservationTime.toMillis(second) + 1);
            db.getSessionRunner().run(manager.removeMatching(range));

            // One row remains in each table: the first school's rows, and the grow row, which
            // school 1 still uses.
            assertEquals(List.of(1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L, 1L), counts(db));
            // hasObject takes the object number used in the keys.
            assertTrue(manager.hasObject(1));
            assertFalse(manager.hasObject(2));
            // the second school's preprocessing (code 1) is no longer used: its code is free again
            assertEquals(Map.of("preprocessing 0", 0), manager.getPreprocessSettings());
            assertEquals(1, manager.getPreprocessCount());
        }
    }

    /**
     * A school's rows as the record builder makes them: its observation, scatter object with a category, the
     * whole-school shape with its position and Sv, its detection with its growing and preprocessing codes, and
     * the preprocessing description of its own code.
     */
    private static void addSchool(ObservationRecords records, int object, int time, int grow, int preprocess) {
        // The same type code goes into both the observation key and the scatter object.
        short type = PromusDataType.PROMUS_SCATTER_OBJECT_SCHOOL.getCode();
        records.getObservations().add(new Observation(new ObservationPK(NATION, PLATFORM, SURVEY, DATE, time, type),
                12.5f, 60.5f, 5.25f, 0));
        ScatterObject3DPK key = new ScatterObject3DPK(NATION, PLATFORM, SURVEY, object);
        // The category set is copied into a HashSet, so the entity gets a mutable set instead of
        // the immutable one from Set.of.
        Set<SchoolCategory3D> categories = new HashSet<>(Set.of(new SchoolCategory3D(new SchoolCategory3DPK(NATION,
                PLATFORM, SURVEY, object, CategoryType.ACOUSTIC_CATEGORY.getCode(), 12), 100f)));
        ScatterObject3D school = new ScatterObject3D(key, DATE, time, type, 0, null, null, null, categories);
        records.getScatterObjects().add(school);

        short kind = ObjectKind.SchoolDetectedUncorrected.getCode();
        SchoolMorphology3DPK shapeKey = new SchoolMorphology3DPK(NATION, PLATFORM, SURVEY, object, 0, kind);
        SchoolPosition3D position = new SchoolPosition3D(shapeKey, DATE, time, 12.5f, 60.5f, 5.25f, 40f);
        SchoolMorphology3D shape = new SchoolMorphology3D(shapeKey, DATE, time, 0, 40, 10, 40, 20, 0, 20, 1500, 0, 0,
                0, 0, 800, 1200, 0, 13, 2, 1, (short) 0, (short) 1, 30, 35, 80, 1, (short) -1, (short) -1, null, null,
                position, null, null);
        // Each link is set on both sides (position and shape, shape and school, Sv row and shape),
        // so either end of every association refers to the other.
        position.setSchoolMorphology3D(shape);
        shape.setScatterObject3D(school);
        SchoolData3D sv = new SchoolData3D(new SchoolData3DPK(NATION, PLATFORM, SURVEY, object, kind, 0, 0), DATE, time,
                90000, 90000, 1e-3f, 2e-6f, -1f);
        sv.setSchoolMorphology3D(shape);
        shape.setSchoolData3D(new HashSet<>(Set.of(sv)));
        records.getSchoolMorphologies().add(shape);

        // Each school adds its own Preprocess3D row keyed by its preprocess code, unlike the grow
        // row, which the test adds once for both schools.
        records.getPreprocesses().add(new Preprocess3D(new Preprocess3DPK(NATION, PLATFORM, SURVEY, preprocess),
                "preprocessing " + preprocess));
        // The grow and preprocess codes go into the detection, tying the school to those settings
        // rows by number.
        SchoolDetect3D detect = new SchoolDetect3D(key, -60, -70, (short) 0, grow, preprocess);
        detect.setScatterObject3D(school);
        records.getSchoolDetects().add(detect);
    }

    /**
     * Runs one count query per table, each in its own session run; the LinkedHashMap keeps
     * SCHOOL_TABLES order, so the returned list lines up with the expected lists.
     */
    private static List<Long> counts(Database db) {
        Map<Class<?>, Long> counts = new LinkedHashMap<>();
        for (Class<?> table : SCHOOL_TABLES) {
            // table.getName() is the fully qualified class name, used as the HQL entity name; the
            // count comes back as a Long.
            counts.put(table, db.getSessionRunner().query(session -> (Long) session
                    .createQuery("select count(*) from " + table.getName()).uniqueResult()));
        }
        return List.copyOf(counts.values());
    }
}
