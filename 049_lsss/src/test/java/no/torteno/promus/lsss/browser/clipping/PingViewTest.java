/*
 * Drives the 3D views through the stubs and checks what a click on the ping view picks. The picked
 * position must equal the configured position of the strongest sample the stub finds in the second
 * column, not the clicked point. The grow tool's channel and sample parameters must follow that
 * pick. Both assumptions skip the test instead of failing it when there is no display or no GL
 * context.
 */
package no.torteno.promus.lsss.browser.clipping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.Ping;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.promus.echo.EchoConfiguration;
import stubs.PromusPluginExample;

/**
 * The 3D ping and slice views and the grow point a click on the ping view picks, as the host shows them. It begins
 * behind the feature check (PromusFeature.supports, feature 10): the plug-in is created as the host does once it
 * has passed.
 */
class PingViewTest {

    @Test
    void aClickPicksTheStrongestSampleNearTheRayAsGrowPoint(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: the 3D views need one (run under Xvfb)");
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.Views3d views = PromusPluginExample.views3d(session);
        assumeTrue(views != null, "no GL context: the ping view was not drawn");
        // The axes alone take about 4600 pixels unlike the background; the ping's samples about 16000 more.
        assertTrue(views.pingLit() > 10_000, views.toString());
        // The click lands on the sample in front of the strongest one the grow point's fans and the shown Sv range let be picked: that one wins.
        Ping ping = session.engine().getCursor().getCurrent();
        EchoConfiguration echo = ping.getSetup().getComponent(EchoConfiguration.class);
        // The stub is given the colour scale's range, because samples outside the shown Sv range
        // cannot be picked.
        PingPoint strongest = PromusPluginExample.strongestOfSecondColumn(ping, echo,
                session.engine().getViewSettings().getColorScale().getRange());
        int channel = strongest.channel();
        // The expected position is the sample's range in its channel, converted by the echo
        // configuration.
        assertEquals(echo.getPosition(ping.getChannel(channel).getRangeAt(strongest.sampleIndex()), channel),
                views.picked());
        // The picked point differs from the clicked one, which shows the pick moved to a stronger
        // sample.
        assertNotEquals(views.clicked(), views.picked());
        assertEquals(echo.columnOf(channel), views.horizontalFan());
        assertEquals(echo.rowOf(channel), views.verticalFan());
        // The grow tool grows from the picked sample: its beam (channel from 1) and its sample.
        assertEquals(channel, session.tool().getParameters().channelNo.getInt());
        // The grow tool stores an absolute sample index: the channel's first stored sample plus
        // the index within the stored ones, so 5 plus 3 gives 8.
        assertEquals(ping.getChannel(channel).getFirstSampleIndex() + strongest.sampleIndex(),
                session.tool().getParameters().sampleIndex.getInt());
    }
}
