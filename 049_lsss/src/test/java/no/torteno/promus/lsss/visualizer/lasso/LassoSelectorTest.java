/*
 * Opens a session, runs the example's lasso press on the 3D ping view and compares the selected
 * school's sample counts before and after. It needs both a display and a GL context. Without
 * either, an assumption skips the test instead of failing it.
 */
package no.torteno.promus.lsss.visualizer.lasso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The edit job's lasso on samples in the 3D ping view, as the host shows it. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class LassoSelectorTest {

    @Test
    void aPressOverASampleOfTheSelectedSchoolTakesItOutOfTheMask(@TempDir Path dir) throws Exception {
        // assumeFalse aborts the test as skipped in a headless JVM, before any session is opened.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: the 3D view needs one (run under Xvfb)");
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.Lassoed lassoed = PromusPluginExample.lasso(session);
        // lasso returns null when the view was never drawn, and that case is skipped too.
        assumeTrue(lassoed != null, "no GL context: the ping view was not drawn");
        assertTrue(lassoed.pressedRemoved(), lassoed.toString());
        // Only the samples inside the box (zoomed in on, 0.4 m wide) go: the rest of the school stays.
        assertEquals(lassoed.before() - 1, lassoed.after(), lassoed.toString());
    }
}
