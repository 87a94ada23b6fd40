/*
 * Loads three sources into one window in turn: an empty folder, the NetCDF sample and the SH80
 * sample. The enabled state of the Play forward button stands in for the playback controls. After
 * the SH80 load, the test checks the slider range and the file list stored as JSON. Then it
 * reopens the window and restores that list through reopenLastFiles.
 */
package no.torteno.profos.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JSlider;

import no.torteno.profos.prefs.ProfosPreferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Open files: the pings on the time slider with the controls on, the paths kept as JSON and read back by
 * --open-last; an empty folder leaves the controls off. Begins behind the licence gate (see {@link ViewerWindow}).
 */
class OpenFilesTest {

    private ViewerWindow window;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        ViewerWindow.clearPreferences();
        window = ViewerWindow.open();
    }

    @AfterEach
    void close() throws Exception {
        window.close();
        ViewerWindow.clearPreferences();
    }

    private boolean controlsOn() {
        // getFirst fails if no button carries this tooltip, so a missing control fails the check
        // instead of reading as off.
        return window.find(JButton.class, b -> "Play forward".equals(b.getToolTipText())).getFirst().isEnabled();
    }

    @Test
    void filesAreShownKeptAndReopened(@TempDir Path empty) throws Exception {
        // JUnit creates this folder empty and removes it after the test.
        window.load(empty);
        assertFalse(controlsOn());

        window.load(ViewerWindow.NETCDF);
        assertTrue(controlsOn(), "the .nc file's pings");
        assertNotNull(window.model().getCurrentLayer());

        window.load(ViewerWindow.SH80);
        // The slider counts from zero, so five pings give a maximum of 4.
        assertEquals(4, window.find(JSlider.class, s -> true).getFirst().getMaximum(), "five pings");
        assertTrue(controlsOn());
        assertNotNull(window.model().getCurrentLayer(), "the first ping is shown");
        String kept = ProfosPreferences.getNode("standalone").get("files", "");
        // Only the shape of the stored JSON is checked: an array that names both SH80 entries.
        assertTrue(kept.startsWith("[") && kept.contains("sh80/a") && kept.contains("sh80/b"), kept);

        // --open-last in the next run
        window.close();
        window = ViewerWindow.open();
        // The preferences written before the restart are still present here, and this call reads
        // them back.
        window.call("reopenLastFiles");
        window.awaitFrame();
        // The five restored files match the five pings the slider showed before the restart.
        assertEquals(5, window.model().getSceneData().getFiles().size());
        assertTrue(controlsOn());
    }
}
