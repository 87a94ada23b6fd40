/*
 * Opens a session from the stub configuration and pings and lets the stub build the host's panels.
 * It then checks the aspect list, the listed school, the first school's category, the store and
 * delete button states, and that both written files are non-empty.
 */
package no.torteno.promus.lsss.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The school data and interpretation panels as the host makes them from the plug-in's registrations. It begins behind
 * the feature check (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class SchoolPanelsTest {

    @Test
    void listsTheAspectsAndTheGrownSchoolReadyToStore(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.Panels panels = PromusPluginExample.panels(session);
        // Compared as an ordered list, because aspect names repeat under the All pings and Per
        // ping groups.
        assertEquals(List.of("School", "All pings", "Morphology", "Nuclei", "Holes", "Distribution", "Movement",
                "Per ping", "Morphology", "Position", "Distribution", "Semivariance", "Nuclei", "Holes",
                "Grow parameters"), panels.aspects());
        // The grown school is listed (number, first ping, start time) and has the category of the pane's button
        // pressed (Herring, 12); its pings are not stored yet, so Store is enabled and Delete (nothing stored) is not.
        assertEquals(List.of("1 2024-05-01T10:00:00Z 2024-05-01 10:00:00"), panels.schools());
        assertEquals(Set.of(12), session.engine().getSchools().getSchools().getFirst().getFirstCorrection()
                .getCategories().keySet());
        // store() and delete() report whether those buttons are enabled.
        assertTrue(panels.store());
        assertFalse(panels.delete());
        // Both the school data file and the interpretation file must have been written with some
        // content.
        assertTrue(Files.size(panels.schoolData()) > 0 && Files.size(panels.interpretation()) > 0);
    }
}
