/*
 * Tests how the lasso on the 3D ping view changes the selected school's sample mask. The first
 * test drives a real ping view through PromusPluginExample.lasso, and JUnit assumptions skip it
 * when there is no display or no GL context. The second builds its own viewer: a fixed camera sits
 * straight above the school's first sample, and a right-button drag is sent to a LassoSelector
 * made from the engine's schools and cursor. Both first pick the school and the ping, and both
 * compare the mask's sample count before and after the mouse event.
 */
package no.torteno.promus.lsss.visualizer.lasso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.lsss.clipping.ClippingFrame;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import stubs.PromusPluginExample;

/**
 * The edit job's lasso on samples in the 3D ping view, as the host shows it. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class LassoSelectorTest {

    @Test
    void aPressOverASampleOfTheSelectedSchoolTakesItOutOfTheMask(@TempDir Path dir) throws Exception {
        // assumeFalse aborts the test as skipped, not failed, when no display is present.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: the 3D view needs one (run under Xvfb)");
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.Lassoed lassoed = PromusPluginExample.lasso(session);
        // A null result means the view never got a GL context, so the test is skipped for the same
        // reason.
        assumeTrue(lassoed != null, "no GL context: the ping view was not drawn");
        // The Lassoed record is passed as the message so that a failure shows its before and after
        // counts.
        assertTrue(lassoed.pressedRemoved(), lassoed.toString());
        // Only the samples inside the box (zoomed in on, 0.4 m wide) go: the rest of the school stays.
        assertEquals(lassoed.before() - 1, lassoed.after(), lassoed.toString());
    }

    @Test
    void aDragWithTheRightButtonOverASampleOfTheSelectedSchoolLeavesTheMaskAlone(@TempDir Path dir) throws Exception {
        // Carries no headless check: the view here is a plain JPanel and nothing is drawn.
        PromusPluginExample.Session session = PromusPluginExample.open(dir,
                Path.of("stubs/data/promus/con1.xml"), Path.of("stubs/data/promus/pings.txt"));
        PromusEngine engine = session.engine();
        // The last grown school is the one that meets the grow's criteria; selecting it and then
        // the first ping sets the state the selector reads from the schools and the cursor.
        School school = PromusPluginExample.growSeed(session).getLast().school();
        engine.getSchools().select(school);
        engine.getCursor().select(session.pings().getPingIndices().getFirst());
        Ping ping = engine.getCursor().getCurrent();
        PingMaskSet mask = school.getDataSet().getPing(new NtDate(ping.getPingIndex()));
        // Counted before the drag so the same mask can be counted again afterwards.
        int before = mask.totalSampleCount();
        // firstKey takes the lowest-numbered channel that has samples in the mask.
        int channel = mask.activeChannels().firstKey();
        ChannelData beam = ping.getChannel(channel);
        // The range's lower bound is an absolute sample index, while getRangeAt takes an index
        // into the beam's stored samples, so the beam's first sample index is subtracted first:
        // with a lower bound of 7 and a first index of 5, stored sample 2 is used.
        Vector3 sample = ping.getSetup().getComponent(EchoConfiguration.class).getPosition(beam.getRangeAt(
                mask.findChannel(channel).getRanges().iterator().next().lower - beam.getFirstSampleIndex()), channel);
        // The eye 10 m above the school's first sample looks down on it; the pointer is in the middle of the view.
        JPanel canvas = new JPanel();
        // Overrides only the camera, the view transform and the component, which are the parts of
        // PromusViewer used here.
        PromusViewer view = new PromusViewer() {
            @Override
            public Camera getCamera() {
                // A 100 by 100 view, so the event at (50, 50) lies at its centre.
                return new Camera() {
                    public float getWidth() { return 100; }
                    public float getHeight() { return 100; }
                    public float getDistance() { return 10; }
                    public float getFieldOfView() { return 45; }
                };
            }

            @Override
            public Transform getViewTransform() {
                // The eye is put 10 m above the sample along z with no rotation, which matches the
                // camera distance of 10.
                return new Transform(sample.add(new Vector3(0, 0, 10)), Rotation.IDENTITY);
            }

            @Override
            public JComponent getComponent() {
                return canvas;
            }
        };
        // BUTTON3_DOWN_MASK marks the right button; the drag comes from the canvas, the component
        // the viewer returns.
        new LassoSelector(new ClippingFrame(view), engine.getSchools(), engine.getCursor()).mouseDragged(new MouseEvent(
                canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON3_DOWN_MASK, 50, 50, 0, false));
        // The mask is fetched again after the drag and must still hold every sample counted
        // before.
        assertEquals(before, school.getDataSet().getPing(new NtDate(ping.getPingIndex())).totalSampleCount());
    }
}
