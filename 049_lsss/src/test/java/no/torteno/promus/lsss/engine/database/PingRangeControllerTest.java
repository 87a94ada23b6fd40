package no.torteno.promus.lsss.engine.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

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

        Map<String, Long> deleted = PromusPluginExample.deleteRange(session);
        deleted.forEach((table, rows) -> assertTrue(table.equals("Observation") || rows == 0, deleted.toString()));

        List<String> listed = PromusPluginExample.storeOutside(session);
        assertEquals(1, listed.size());
        assertTrue(listed.getFirst().contains("outside of the current data"), listed.getFirst());
    }
}
