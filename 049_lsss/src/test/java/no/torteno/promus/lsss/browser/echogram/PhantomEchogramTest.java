/*
 * Opens a session, adds the host's echogram overlays, then has the stub show the phantom echogram
 * with a transducer file and checks the rendered image and the depth limits. The grow parameters
 * and depth limits are fetched before the drag and read again after it, because the test expects
 * the shared limits object to change in place.
 */
package no.torteno.promus.lsss.browser.echogram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.school.GrowParameters;
import stubs.PromusPluginExample;
import stubs.PromusPluginExample.Session;

/**
 * The promus plug-in's phantom echogram module with its overlays, as the host makes them from its registrations. It
 * begins behind the feature check (PromusFeature.supports, feature 10): the plug-in is created as the host does once
 * it has passed.
 */
class PhantomEchogramTest {

    @Test
    void showsThePhantomPingsAndExclusionAndDraggingTheUpperDepthLimitChangesWhereSchoolsGrow(@TempDir Path dir)
            throws Exception {
        Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        // The host's echogram and its overlays are there before its modules.
        PromusPluginExample.echogramOverlays(session);
        DepthLimits limits = session.engine().getDepthEngine().getDepthLimits();
        GrowParameters grow = session.tool().getGrowPoint();
        // The grow keeps to the per-ping upper limit the phantom echogram edits.
        grow.useMinDepthLimit.setValue(false);
        PingIndex last = session.pings().getPingIndices().getLast();
        assertTrue(grow.isInDepthRange(17f, last, limits));

        PromusPluginExample.PhantomShown shown = PromusPluginExample.phantom(session,
                Path.of("stubs/data/promus/transducer.xml"));
        // The module's echogram holds all three pings.
        assertEquals(3, shown.module().getEchogramView().getDataFileSet().getPingIndices().size());
        BufferedImage image = ImageIO.read(shown.png().toFile());
        // The upper depth limit (15 m) is a blue line 45 pixels down (0 to 100 m over 300 pixels).
        assertEquals(0x0000ff, image.getRGB(200, 45) & 0xffffff);
        // The second ping, excluded while drawn, is shaded grey in the middle; beside it the echogram is white there.
        int shade = image.getRGB(400, 200) & 0xff;
        assertTrue(shade > 150 && shade < 230, "grey " + shade);
        // At x = 300 the same row is white, so the grey belongs to the excluded ping only.
        assertEquals(0xffffff, image.getRGB(300, 200) & 0xffffff);

        // Dragged from 15 m at the first ping to 20 m at the last: 17 m is above the limit there now.
        assertEquals(15f, shown.limitsBefore().lo, 0.1f);
        assertEquals(20f, limits.rangeAt(last).lo, 0.5f);
        assertFalse(grow.isInDepthRange(17f, last, limits));
    }
}
