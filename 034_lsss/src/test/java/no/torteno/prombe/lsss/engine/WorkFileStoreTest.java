/*
 * Grows one school in a fresh host, saves the work files, and reloads them three times: unchanged,
 * with the school's pings moved out of the data, and with the work file cut short. Each load
 * replaces the registry's schools rather than adding to them, which is why the counts stay at one
 * or drop to zero.
 */
package no.torteno.prombe.lsss.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.progress.ProgressMonitor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Work files job: the school of a data file is saved in {@code <data file>.prombe.work} and the school id counter in
 * prombeWorkData.xml, in prombe/ of the project's work folder, and read back; an unreadable work file is skipped.
 */
class WorkFileStoreTest {

    @Test
    void savesAndReadsBackTheWorkFilesAndSkipsAnUnreadableOne(@TempDir Path dir) throws Exception {
        PrombeTestHost test = PrombeTestHost.open(dir);
        School school = test.grow();
        WorkFileStore store = (WorkFileStore) test.app.getWorkFileHandler();
        store.saveWorkFiles(new ProgressMonitor(), new CancelToken());
        // The work file's name is the ping file's name plus .prombe.work.
        Path workFile = dir.resolve("work/prombe/prombe-pings.txt.prombe.work");
        assertTrue(Files.exists(dir.resolve("work/prombe/prombeWorkData.xml")));
        assertTrue(Files.readString(workFile).contains("schools"));

        store.loadWorkFiles(new ProgressMonitor());
        Set<School> schools = test.app.getEngine().getSchoolRegistry().getSchools();
        // The grown school is not doubled by the load, so loading replaces what the registry held.
        assertEquals(1, schools.size());
        assertEquals(school.getId(), schools.iterator().next().getId());
        assertEquals(school.getPeriod(), schools.iterator().next().getPeriod());
        assertEquals(school.getMask().getEntries().keySet(), schools.iterator().next().getMask().getEntries().keySet());
        // The school's grow limits (Sv -70 to -50 dB, not the default -58 to -35) come back with it.
        assertEquals(school.getParameters().sv.toRange(), schools.iterator().next().getParameters().sv.toRange());

        // A school whose pings are no longer in the data is read back with an empty period.
        Files.writeString(workFile, Files.readString(workFile).replaceAll("ntDate=\"\\d+\"", "ntDate=\"1\""));
        store.loadWorkFiles(new ProgressMonitor());
        assertTrue(test.app.getEngine().getSchoolRegistry().getSchools().iterator().next().getPeriod().isEmpty());

        // An unreadable work file is skipped; the id counter is still read from prombeWorkData.xml.
        Files.writeString(workFile, "<prombeWorkFile version=\"1\"><schools>");
        store.loadWorkFiles(new ProgressMonitor());
        assertTrue(test.app.getEngine().getSchoolRegistry().getSchools().isEmpty());
        // The id after the grown school's, read from prombeWorkData.xml although the school itself
        // was lost.
        assertEquals(school.getId() + 1, store.getCounter().nextId());
    }
}
