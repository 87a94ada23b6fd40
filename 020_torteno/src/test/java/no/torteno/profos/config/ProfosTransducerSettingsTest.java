/*
 * Tests ProfosTransducerSettings in two ways. The first test writes the settings to XML and reads
 * them back, and checks that the range check refuses a blind sector past a full turn. The dialog
 * test runs config.edit on another thread and finds the showing option pane by polling the open
 * windows. It then presses OK on the Swing thread and reads the settings file written under a
 * temporary home directory.
 */
package no.torteno.profos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.xml.XmlReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Begins behind the licence check: the configuration service is created as the engine does once
 * ProfosTransducerConfig.isSupported (feature 11) has passed.
 */
class ProfosTransducerSettingsTest {

    @Test
    void writtenAndReadBackAndABlindSectorPastAFullTurnRefused() throws Exception {
        ProfosTransducerSettings settings = new ProfosTransducerSettings();
        settings.blindSector.setValue(40f);
        settings.verticalMaxDepth.setValue(250f);
        // Formats the element to XML text and parses it again, so the copy is read from the full
        // written form.
        ProfosTransducerSettings read = new ProfosTransducerSettings(XmlReader.parse(XmlReader.format(settings.toElement())).getRootElement());
        assertEquals(40f, read.blindSector.getValue());
        assertEquals(250f, read.verticalMaxDepth.getValue());
        // blindZone was never set, so 45 is its default carried through the round trip.
        assertEquals(45f, read.blindZone.getValue());
        // 400 degrees is past a full turn and refused; the stored value stays at 40 afterwards.
        assertThrows(ParameterException.class, () -> settings.blindSector.setValue(400f));
        assertEquals(40f, settings.blindSector.getValue());
    }

    @Test
    void theDialogWritesProfosTransducerXmlWhenAccepted(@TempDir Path home) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
        // Points the configuration home at the temporary directory; clearing it in finally keeps
        // it from reaching later tests.
        System.setProperty("no.torteno.korona.home", home.toString());
        try {
            editAndAccept(home);
        } finally {
            System.clearProperty("no.torteno.korona.home");
        }
    }

    private static void editAndAccept(Path home) throws Exception {
        ProfosTransducerConfig config = new ProfosTransducerConfig();
        // edit blocks until its dialog closes, so it runs on another thread while this one finds
        // and answers the dialog.
        CompletableFuture<Boolean> edited = CompletableFuture.supplyAsync(() -> config.edit(new ConfigContext(null)));
        JOptionPane pane = null;
        // Polls every 100 ms, for at most 100 tries (about 10 s), for a showing JDialog whose
        // content pane's first component is taken as the JOptionPane.
        for (int i = 0; i < 100 && pane == null; i++) {
            Thread.sleep(100);
            pane = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .map(w -> (JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).findFirst().orElse(null);
        }
        JOptionPane dialog = pane;
        // Setting the pane's value on the Swing event thread closes the dialog as if OK had been
        // pressed.
        SwingUtilities.invokeAndWait(() -> dialog.setValue(JOptionPane.OK_OPTION));
        assertTrue(edited.get(10, TimeUnit.SECONDS));
        Path file = home.resolve("plugins/profos/config/ProfosTransducer.xml");
        // Nothing was edited, so the written blind sector is the default, 25.
        assertEquals(25f, new ProfosTransducerSettings(XmlReader.read(file.toUri().toURL()).getRootElement()).blindSector.getValue());
        assertTrue(Files.readString(file).contains("BlindSector"));
    }
}
