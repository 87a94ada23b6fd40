package no.torteno.promus.lsss.browser.clipping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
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
        PingPoint strongest = PromusPluginExample.strongestOfSecondColumn(ping, echo,
                session.engine().getViewSettings().getColorScale().getRange());
        int channel = strongest.channel();
        assertEquals(echo.getPosition(ping.getChannel(channel).getRangeAt(strongest.sampleIndex()), channel),
                views.picked());
        assertNotEquals(views.clicked(), views.picked());
        assertEquals(echo.columnOf(channel), views.horizontalFan());
        assertEquals(echo.rowOf(channel), views.verticalFan());
        // The grow tool grows from the picked sample: its beam (channel from 1) and its sample.
        assertEquals(channel, session.tool().getParameters().channelNo.getInt());
        assertEquals(ping.getChannel(channel).getFirstSampleIndex() + strongest.sampleIndex(),
                session.tool().getParameters().sampleIndex.getInt());
    }

    @Test
    void theToolbarShowsThePingSelected(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: the ping view needs one (run under Xvfb)");
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        PingView view = new PingView(session.plugin(), new OverlayContext<>(session.context(), session.plugin()));
        JLabel[] status = new JLabel[1];
        // The toolbar sits above the display; its fifth control is the status label.
        SwingUtilities.invokeAndWait(() -> status[0] = (JLabel) ((JComponent) view.getPanels().getComponent()
                .getComponent(1)).getComponent(4));
        PingIndex second = session.pings().getPingIndices().get(1);
        session.engine().getCursor().select(second);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("Ping " + second.getPingNumber(), status[0].getText());
    }
}
