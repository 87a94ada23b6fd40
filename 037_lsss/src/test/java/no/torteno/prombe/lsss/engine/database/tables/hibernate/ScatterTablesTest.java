/*
 * Opens a database holding the five 2D scatter tables, saves an observation, a scatter object, one
 * Scatter2D record and two cells in one session run, then reads them back in another. The rows
 * share the nation, platform, survey, date and time constants below, and the links the test checks
 * rest on those shared key parts.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.tools.db.Database;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The 2D scatter tables' mappings in the host's database: the composite keys and the links between an object, its
 * observation, its records and their cells.
 */
class ScatterTablesTest {
    /**
     * Key parts used by every saved row; changing one here changes them all together.
     */
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026001;
    private static final int DATE = 20261214;
    private static final int TIME = 12000000;
    private static final short OBSERVATION_TYPE = 20;
    private static final short PELAGIC = 1000;

    @Test
    void objectFindsItsObservationAndRecordsAndCellsTheirRecord(@TempDir Path dir) {
        // try-with-resources closes the database when the test ends, whether or not an assertion
        // fails.
        try (Database db = CoreDatabase.open(dir, List.of(ScatterType2D.class, Type2D.class, ScatterObject2D.class,
                Scatter2D.class, ScatterData2D.class))) {
            Scatter2DPK recordKey = new Scatter2DPK(NATION, PLATFORM, SURVEY, (short) 1, 38000, DATE, TIME, PELAGIC);
            db.getSessionRunner().run(session -> {
                session.save(new Observation(new ObservationPK(NATION, PLATFORM, SURVEY, DATE, TIME,
                        OBSERVATION_TYPE), 12.5f, 10, 80, 0));
                // The object carries the same date, time and observation type as the observation
                // saved above.
                session.save(new ScatterObject2D(new ScatterObject2DPK(NATION, PLATFORM, SURVEY, (short) 1, 38000),
                        DATE, TIME, OBSERVATION_TYPE, 0, null, null, null));
                session.save(new Scatter2D(recordKey));
                for (int category : new int[] {12, 13}) {
                    // Both cells carry the record's key parts and differ only in category, 12 and
                    // 13.
                    session.save(new ScatterData2D(new ScatterData2DPK(NATION, PLATFORM, SURVEY, (short) 1, 38000,
                            PELAGIC, DATE, TIME, category, 2, 3), 38000, -60f));
                }
            });

            db.getSessionRunner().run(session -> {
                ScatterObject2D object = session.get(ScatterObject2D.class,
                        new ScatterObject2DPK(NATION, PLATFORM, SURVEY, (short) 1, 38000));
                // The distance saved on the observation, 12.5, comes back through the object's
                // link.
                assertEquals(12.5f, object.getObservation().getDistance());
                assertEquals(List.of(recordKey), object.getScatter2Ds().stream().map(Scatter2D::getCompId).toList());
                List<ScatterData2D> cells = session.createQuery("from ScatterData2D", ScatterData2D.class).list();
                assertEquals(2, cells.size());
                // Within one session both cells resolve to the same Scatter2D instance, so
                // assertSame holds.
                assertSame(cells.get(0).getScatter2D(), cells.get(1).getScatter2D());
                assertEquals(recordKey, cells.get(0).getScatter2D().getCompId());
            });
        }
    }
}
