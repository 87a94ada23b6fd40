/*
 * Checks that the plug-in's work files round-trip through PromusPluginExample: a session on the
 * con1 configuration and the pings file grows schools from its seed, saves them under the
 * temporary directory and reads them back. Each test then compares the reloaded schools with those
 * in memory, or first edits or deletes a saved file to see how reloading copes. The tests check
 * that saved ids survive, that duplicate ids are renumbered, that an unreadable file gives no
 * schools, and that new object numbers and school ids follow on from the loaded schools.
 */
package no.torteno.promus.lsss.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.xml.XmlFiles;
import stubs.PromusPluginExample;

/**
 * The promus plug-in's work files saved and read back as the host does. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class WorkFileManagerTest {

    /**
     * Grows before saving so the written work files hold the grown school; the session comes back
     * still holding that school in memory.
     */
    private static PromusPluginExample.Session saved(Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        PromusPluginExample.saveWorkFiles(session);
        return session;
    }

    @Test
    void reloadingGivesTheSchoolsSaved(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = saved(dir);
        // Kept from before the reload so the in-memory school can be compared with the one read
        // back.
        School grown = session.engine().getSchools().getSchools().getFirst();
        List<School> loaded = PromusPluginExample.reloadWorkFiles(session);
        assertEquals(1, loaded.size());
        School back = loaded.getFirst();
        // A reference check: the reload builds new School objects.
        assertTrue(back != grown);
        assertEquals(grown.getSchoolIdNumber(), back.getSchoolIdNumber());
        assertEquals(3, back.getDataSet().getPingCount());
        // 48 is 3 pings of 4 beams by 4 samples, the counts the grow test asserts for this school.
        assertEquals(48, back.getDataSet().getPings().stream().mapToInt(p -> p.totalSampleCount()).sum());
        // Abundance is compared within 1e-3 rather than exactly, since it is a floating-point
        // value.
        assertEquals(grown.getAbundance(), back.getAbundance(), 1e-3);
    }

    @Test
    void duplicateIdsAreRenumberedAndAnUnreadableFileGivesNone(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = saved(dir);
        // The work file is named after the pings file with ".promus.work" added, under work/promus
        // in the session's directory.
        Path workFile = dir.resolve("work/promus/pings.txt.promus.work");
        Element root = XmlFiles.read(workFile).getRootElement();
        Element schools = root.element("schools");
        // Appending a copy of the first school element gives two schools with the same id, which
        // the reload must tell apart.
        schools.add(schools.elements().getFirst().createCopy());
        XmlFiles.write(workFile, root);
        List<School> loaded = PromusPluginExample.reloadWorkFiles(session);
        assertEquals(2, loaded.size());
        assertNotEquals(loaded.get(0).getSchoolIdNumber(), loaded.get(1).getSchoolIdNumber());

        // Plain text in place of the XML: the reload yields an empty list and the test expects no
        // exception.
        Files.writeString(workFile, "not a work file");
        assertEquals(List.of(), PromusPluginExample.reloadWorkFiles(session));
    }

    @Test
    void newObjectNumbersFollowTheLoadedSchools(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        // Object number 5 is saved, so after reloading the next free number must be 5 + 1 = 6.
        session.engine().getSchools().getSchools().getFirst().setObjectNumber(5);
        PromusPluginExample.saveWorkFiles(session);
        PromusPluginExample.reloadWorkFiles(session);
        assertEquals(6, session.context().getObjects().getObjectNumbers().next());
    }

    @Test
    void newSchoolIdsFollowTheLoadedSchoolsWithoutTheDataFile(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = saved(dir);
        long id = session.engine().getSchools().getSchools().getFirst().getSchoolIdNumber();
        // With promusWorkData.xml gone, the next school id can only come from the schools in the
        // reloaded work file: id + 1.
        Files.delete(dir.resolve("work/promus/promusWorkData.xml"));
        PromusPluginExample.reloadWorkFiles(session);
        assertEquals(id + 1, session.engine().getWorkFileStore().getWorkData().nextSchoolId());
    }
}
