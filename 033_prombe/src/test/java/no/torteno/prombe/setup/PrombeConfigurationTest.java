/*
 * Drives the transducer configuration dialog on a real display. The home directory is redirected
 * to a temporary folder, and the test checks where the setup files lie. It then opens the editor
 * off the test thread, finds its dialog by title, and types and accepts a blind zone on the event
 * thread. Finally it reads the saved XML back. waitForDialog polls the open windows, and find
 * searches the component tree depth-first.
 */
package no.torteno.prombe.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.korona.config.ConfigContext;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.xml.XmlFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb). Begins behind the licence check: the services are created as the engine does once
 * isSupported (feature 14) has passed.
 */
class PrombeConfigurationTest {

    @Test
    void transducerFileEditedInItsDialog(@TempDir Path home) throws Exception {
        // The property is set before any config object is made, because their setup file paths are
        // expected under this home. It is cleared in finally so it cannot leak into other tests.
        System.setProperty("no.torteno.korona.home", home.toString());
        try {
            editTransducerFile(home);
        } finally {
            System.clearProperty("no.torteno.korona.home");
        }
    }

    static void editTransducerFile(Path home) throws Exception {
        PrombeTransducerConfig config = new PrombeTransducerConfig();
        assertEquals(home.resolve("plugins/prombe/config/PrombeTransducer/PrombeTransducer.xml"), config.getSetupFile());
        assertEquals(home.resolve("plugins/prombe/config/PrombeModuleSetup/PrombeModuleSetup_Example__PHANTOM.cds"),
                new PrombeModuleConfig().getSetupFile());
        // The default blind zone is 1, and a negative value is refused by the setter.
        assertEquals(1f, new PrombeTransducer().blindZone.getValue());
        assertThrows(ParameterException.class, () -> new PrombeTransducer().blindZone.setText("-1"));

        // No file yet: the dialog opens on the defaults; a blind zone of 2.5 is typed and accepted.
        CompletableFuture<Boolean> stored = CompletableFuture.supplyAsync(() -> config.edit(new ConfigContext(null)));
        JDialog dialog = waitForDialog(config.getDescriptor().getTitle());
        // Swing components are touched only inside invokeAndWait, on the event dispatch thread,
        // and the test waits for that block to finish.
        SwingUtilities.invokeAndWait(() -> {
            JTextField field = find(dialog, JTextField.class);
            field.requestFocusInWindow();
            field.setText("2.5");
            if (field instanceof JFormattedTextField formatted) {
                formatted.setText("2.5");
            }
            // postActionEvent fires the field's action, so the typed text is taken before the
            // button is clicked.
            field.postActionEvent();
            // The first JButton found depth-first in the dialog is the one clicked.
            find(dialog, JButton.class).doClick();
        });
        assertTrue(stored.get());
        // The saved value is checked by building a fresh transducer from the XML file on disk, not
        // from the dialog's objects.
        PrombeTransducer saved = new PrombeTransducer(XmlFiles.read(config.getSetupFile()).getRootElement());
        assertEquals(2.5f, saved.blindZone.getValue());
        assertTrue(Files.exists(config.getSetupFile()));
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        // It tries up to 100 times, 100 ms apart (about 10 s), then fails with an AssertionError.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing() && title.equals(dialog.getTitle())) {
                    return dialog;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Returns the first component of the given type in depth-first child order, or null when the
     * tree holds none.
     */
    static <T> T find(java.awt.Container parent, Class<T> type) {
        for (java.awt.Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof java.awt.Container container) {
                T found = find(container, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
