/*
 * Opens a session, grows the seed school and drives the range controller's store and delete
 * actions, each of which returns a row count per table. After storing, it queries SchoolPosition3D
 * directly through the database's session runner to check where the shapes lie. After deleting,
 * every table except Observation must report zero. Finally, storeOutside must return a single
 * message about something outside of the current data.
 */
package no.torteno.promus.lsss.engine.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import stubs.PromusPluginExample;

/**
 * Storing and deleting the range the echogram shows, through the plug-in's store and delete buttons' controller, as
 * the host runs it. It begins behind the feature check (PromusFeature.supports, feature 10): the plug-in is created
 * as the host does once it has passed.
 */
class PingRangeControllerTest {

    @Test
    void storesTheRangeDeletesItAndListsSchoolsOutsideTheData(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        Map<String, Long> stored = PromusPluginExample.storeRange(session);
        // The school (one object, its whole-school and 3 ping shapes) and the scatter of the 2 ping intervals.
        assertEquals(1, stored.get("SchoolDetect3D"));
        assertEquals(4, stored.get("SchoolMorphology3D"));
        assertEquals(2, stored.get("Scatter3D"));
        assertTrue(stored.get("ScatterData3D") > 0, stored.toString());
        // The pings lie at 60.000 N 5.000 E; the school's shapes 7-9 m deep.
        List<String> positions = session.context().getDatabase().getSessionRunner().query(s -> s
                .createQuery("from SchoolPosition3D", SchoolPosition3D.class).list().stream()
                .map(p -> Math.round(p.getLatitude()) + " " + Math.round(p.getLongitude()) + " " + (int) p.getDepth())
                .distinct().toList());
        assertEquals(List.of("60 5 7", "60 5 8"), positions);

        Map<String, Long> deleted = PromusPluginExample.deleteRange(session);
        deleted.forEach((table, rows) -> assertTrue(table.equals("Observation") || rows == 0, deleted.toString()));

        List<String> listed = PromusPluginExample.storeOutside(session);
        assertEquals(1, listed.size());
        assertTrue(listed.getFirst().contains("outside of the current data"), listed.getFirst());
    }
}
