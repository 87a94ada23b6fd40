/*
 * Exercises one window with the SH80 sample loaded, using a single long test that relies on the
 * order of its own steps. index gives the current frame's position in the scene data. press and
 * dispatch run actions on the event thread, and the test then waits for the next frame before
 * reading the position.
 */
package no.torteno.profos.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import no.torteno.playback.PlaybackModel;
import no.torteno.profos.model.EchoType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The omni and vertical views with playback: stepping by buttons, arrow keys and Shift+wheel, playing and stopping
 * with a second press, Fix, Bow up, Sv/TS, View > Vertical and the colour bar; writes the window as a PNG after two
 * steps. Begins behind the licence gate (see {@link ViewerWindow}).
 */
class PlaybackTest {

    private ViewerWindow window;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        ViewerWindow.clearPreferences();
        window = ViewerWindow.open();
        window.load(ViewerWindow.SH80);
    }

    @AfterEach
    void close() throws Exception {
        window.close();
        ViewerWindow.clearPreferences();
    }

    private int index() {
        PlaybackModel model = window.model();
        // The current frame is converted to a position relative to the scene data, so 0 is the
        // first SH80 ping.
        return model.getSceneData().relativeIndex(model.getCurrentFrame());
    }

    private void press(String tooltip) throws Exception {
        JButton button = window.find(JButton.class, b -> tooltip.equals(b.getToolTipText())).getFirst();
        // invokeAndWait returns once the click is handled, but rendering may still be pending,
        // which is why callers then wait for a frame.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    private void dispatch(Component target, java.awt.AWTEvent event) throws Exception {
        // dispatchEvent hands the made-up event straight to the component's listeners on the event
        // thread, with no real input device involved.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(event));
        window.awaitFrame();
    }

    @Test
    void stepPlayAndDisplayOptions() throws Exception {
        // The SH80 pings alternate omni, vertical, omni, vertical, omni; a frame shows an omni ping with the
        // vertical one after it, and a step skips the ping the frame already shows.
        press("Step forward");
        window.awaitFrame();
        // Starting at ping 0, a step goes to 2, and a second step goes to 4.
        assertEquals(2, index());
        press("Step forward");
        window.awaitFrame();
        assertEquals(4, index());
        BufferedImage image = new BufferedImage(900, 700, BufferedImage.TYPE_INT_RGB);
        // Painting goes onto a 900 by 700 offscreen image on the event thread, since Swing
        // components must be painted there.
        SwingUtilities.invokeAndWait(() -> window.frame.getFrame().getContentPane().paintAll(image.getGraphics()));
        // The path is relative to the working directory, so the PNG lands under target.
        Path png = Path.of("target/profos-viewer.png");
        Files.createDirectories(png.getParent());
        ImageIO.write(image, "png", png.toFile());
        assertTrue(Files.size(png) > 0);

        // The AtomicReference carries the canvas out of the event-thread lambda to the test
        // thread.
        java.util.concurrent.atomic.AtomicReference<Component> canvas = new java.util.concurrent.atomic.AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> canvas.set(window.model().getOmniScene().getComponent()));
        Component omni = canvas.get();
        // A Left key press with no modifiers steps back from 4 to 2.
        dispatch(omni, new KeyEvent(omni, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED));
        assertEquals(2, index());
        // A Shift-held wheel event with a rotation of -1 moves back one ping, from 2 to 1.
        dispatch(omni, new MouseWheelEvent(omni, MouseEvent.MOUSE_WHEEL, 0, InputEvent.SHIFT_DOWN_MASK, 10, 10, 0,
                false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
        assertEquals(1, index());

        // A second press on a playing button stops it; played forward, the frames run to the last ping.
        press("Play backward");
        press("Play backward");
        // The 300 ms pause after stopping gives a still-running playback time to move the index,
        // so an unchanged value shows it stopped.
        int stoppedAt = index();
        Thread.sleep(300);
        window.awaitFrame();
        assertEquals(stoppedAt, index(), "stopped");
        press("Play forward");
        // Polls every 50 ms for up to 10 seconds. If the last ping is never reached, the assertion
        // below reports it.
        long end = System.currentTimeMillis() + 10_000;
        while (index() != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(4, index(), "played to the last ping");

        // Fix and Bow up are the omni view's options.
        SwingUtilities.invokeAndWait(window.find(JToggleButton.class, b -> "Fix".equals(b.getText())).getFirst()::doClick);
        SwingUtilities.invokeAndWait(window.find(JToggleButton.class, b -> "Bow up".equals(b.getText())).getFirst()::doClick);
        assertTrue(window.model().getOmniScene().trackingEnabled.getValue());
        assertTrue(window.model().getOmniScene().headingLocked.getValue());

        // View > TS reloads the pings as TS; View > Vertical turns the layout.
        JMenu view = window.frame.getFrame().getJMenuBar().getMenu(1);
        SwingUtilities.invokeAndWait(() -> view.setSelected(true));
        SwingUtilities.invokeAndWait(() -> item(view, "TS").doClick());
        assertEquals(EchoType.TS, window.model().getLoader().getEchoType().getValue());
        // The starting layout is saved, so the check only needs the layout to flip, whichever way
        // it started.
        boolean vertical = window.frame.verticalLayout.getValue();
        SwingUtilities.invokeAndWait(() -> view.setSelected(true));
        SwingUtilities.invokeAndWait(() -> item(view, "Vertical").doClick());
        assertFalse(window.frame.verticalLayout.getValue() == vertical);

        // The colour bar offers SH80 and jet; choosing jet colours the views with it.
        JComboBox<?> colormaps = window.find(JComboBox.class, c -> c.getItemCount() == 2).getFirst();
        assertEquals("SH80", colormaps.getItemAt(0).toString());
        SwingUtilities.invokeAndWait(() -> colormaps.setSelectedIndex(1));
        assertEquals("jet", window.model().getCamera().getColorScale().getColorMap().getName());
    }

    /**
     * Returns the first item whose text matches exactly and skips null entries. If nothing
     * matches, it throws an AssertionError that names the missing text.
     */
    private static JMenuItem item(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no " + text);
    }
}
