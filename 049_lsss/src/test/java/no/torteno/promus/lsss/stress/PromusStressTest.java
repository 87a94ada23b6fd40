/*
 * Grows a school from a seed and runs 40 random actions on the session. It then checks that the
 * stored scatter still agrees with the database, the ping range controller and the survey.
 */
package no.torteno.promus.lsss.stress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The promus stress test as the host runs it. It begins behind the feature checks (PromusFeature.supports, feature
 * 10; PromusTestFeature.supports, 10 and -999): both plug-ins are created as the host does once they have passed.
 */
class PromusStressTest {

    @Test
    void randomActionsLeaveTheStoredScatterConsistent(@TempDir Path dir) throws Exception {
        // The checker checks through assert: it must run with -ea (Surefire's default).
        assertTrue(ScatterConsistencyChecker.class.desiredAssertionStatus());
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        // A school is grown before the stress run, so the actions start from a session that
        // already holds one.
        PromusPluginExample.growSeed(session);
        Map<String, Integer> runs = PromusPluginExample.stress(session, 40);
        // The map counts runs under their keys, and the sum must be exactly 40, so every action is
        // counted once. The map's text serves as the failure message.
        assertEquals(40, runs.values().stream().mapToInt(Integer::intValue).sum(), runs.toString());
        // check reports an inconsistency only through a failing assert, which is why the assertion
        // status is tested first.
        ScatterConsistencyChecker.check(session.context().getDatabase(), session.engine().getPingRangeController(),
                session.context().getModel().getSurveyModel().getSurvey());
    }
}
