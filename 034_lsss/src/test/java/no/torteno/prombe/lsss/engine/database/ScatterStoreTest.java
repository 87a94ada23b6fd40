package no.torteno.prombe.lsss.engine.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import no.torteno.prombe.lsss.engine.PrombeTestHost;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.tools.db.Database;
import no.torteno.tools.db.query.TypeQuery;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scatter database job: the grid of the complete unstored intervals of the echogram's range is stored (a scatter
 * object, its Scatter2D row and the row's cell values), a second store adds none, and the delete removes them.
 */
class ScatterStoreTest {

    @Test
    void storesTheGridOnceAndDeletesIt(@TempDir Path dir) throws Exception {
        PrombeTestHost test = PrombeTestHost.open(dir);
        test.grow();
        PingRangeController database = test.app.getEngine().getDatabase();
        // Intervals of 0.02 nmi: the pings sailed 0.01 nmi apart make one complete interval.
        test.app.getEngine().getSettingsStore().averagingInterval.setValue(0.02f);
        database.storeSchools();
        int[] stored = rows(test.db);
        assertEquals(1, stored[0], "scatter objects");
        assertEquals(1, stored[1], "Scatter2D rows");
        assertTrue(stored[2] > 0, "ScatterData2D rows");
        database.storeSchools();
        assertArrayEquals(stored, rows(test.db), "a second store adds none");
        database.deleteSchools();
        assertArrayEquals(new int[] {0, 0, 0}, rows(test.db));
    }

    @Test
    void storesTheSchoolInEachIntervalItCrosses(@TempDir Path dir) throws Exception {
        PrombeTestHost test = PrombeTestHost.open(dir);
        test.grow();
        // Intervals of 0.01 nmi: the school over the first two pings crosses from one interval into the next.
        test.app.getEngine().getSettingsStore().averagingInterval.setValue(0.01f);
        test.app.getEngine().getDatabase().storeSchools();
        int[] stored = rows(test.db);
        assertEquals(2, stored[1], "Scatter2D rows");
        assertEquals(2 * 2, stored[2], "ScatterData2D rows: two in each interval, as in the one interval of 0.02 nmi");
    }

    private static int[] rows(Database db) {
        return new int[] {db.list(new TypeQuery<>(ScatterObject2D.class)).size(),
                db.list(new TypeQuery<>(Scatter2D.class)).size(), db.list(new TypeQuery<>(ScatterData2D.class)).size()};
    }
}
