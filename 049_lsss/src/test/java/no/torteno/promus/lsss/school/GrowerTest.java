/*
 * Opens a session on the example survey data, grows schools from the ranked seeds and checks which
 * schools come out. The first test grows with the default criteria and checks the sample and ping
 * counts of each school in order. The second lowers the maximum volume on the tool's grow point so
 * the first school fails, then checks that only a school in the first ping is grown.
 */
package no.torteno.promus.lsss.school;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.promus.lsss.grow.School;
import stubs.PromusPluginExample;

/**
 * The promus plug-in's grow all from ranked seeds as the host runs it. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class GrowerTest {

    @Test
    void growsAllSchoolsFromTheRankedSeedsOnce(@TempDir Path dir) throws Exception {
        // growAll returns the schools in the order they were grown, and both list assertions below
        // depend on that order.
        List<School> grown = PromusPluginExample.growAll(PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt")));
        // The best-scoring seed grows the bottom pulse's flank (264 samples), the next the hand-made school (48); the
        // seeds inside either are not grown again.
        assertEquals(List.of(264, 48), grown.stream()
                .map(school -> school.getDataSet().getPings().stream().mapToInt(p -> p.totalSampleCount()).sum())
                .toList());
        // Each of the two schools spans three pings, whatever its sample count.
        assertEquals(List.of(3, 3), grown.stream().map(school -> school.getDataSet().getPingCount()).toList());
    }

    @Test
    void aSeedWhoseSchoolFailsACriterionLeavesTheNextSeedsOfItsPingToGrow(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        // The bottom pulse's flank is larger than 1000 m3 and fails; the hand-made school (about 600 m3) still grows
        // from its seed in the first ping.
        session.tool().getGrowPoint().volume.maximum.setFloat(1000f);
        List<School> grown = PromusPluginExample.growAll(session);
        // Only one school is grown, and its timeframe carries the ping number of the first ping in
        // the data.
        assertEquals(List.of(session.pings().getPingIndices().getFirst().getPingNumber()),
                grown.stream().map(school -> school.getTimeframe().getPingNumber()).toList());
    }
}
