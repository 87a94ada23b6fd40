/*
 * Drives the viewer's menus through real Swing components and checks the model, the stored
 * preferences and the frame afterwards. Each test starts from cleared preferences and a newly
 * opened window, and teardown clears them again, so a stored transducer or file list cannot reach
 * the next test. Menu items are found by walking their visible texts with item. Clicks that open a
 * modal dialog go through invokeLater, because invokeAndWait would not return until that dialog
 * closed. Clicks that open no dialog use invokeAndWait.
 */
package no.torteno.profos.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.beam.preprocess.MedianBeamAlgorithm;
import no.torteno.profos.model.PingPair;
import no.torteno.profos.prefs.ProfosPreferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The File and Preprocessing menus: choosing a preprocessor reloads the ping, each transducer change is kept as XML
 * and read at the next start, Edit calibration needs data and opens the first file's folder, Exit ends the run.
 * Begins behind the licence gate (see {@link ViewerWindow}).
 */
class MenuDialogsTest {

    private ViewerWindow window;

    @BeforeEach
    void open() throws Exception {
        // A failed assumption skips the test rather than failing it when there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        ViewerWindow.clearPreferences();
        window = ViewerWindow.open();
    }

    @AfterEach
    void close() throws Exception {
        // exitEndsTheRun disposes the frame itself, so closing a second time is skipped once the
        // frame is no longer displayable.
        if (window.frame.getFrame().isDisplayable()) {
            window.close();
        }
        ViewerWindow.clearPreferences();
    }

    /**
     * Resolves a path such as "Omni > MedianBeamAlgorithm" under the menu at that menu-bar index:
     * "Omni" is matched in menu 2, then "MedianBeamAlgorithm" inside it. Matching is on exact
     * text. Null entries are skipped. If two entries share a text, the last one wins. A missing
     * final name returns null, and a missing middle name fails on the next pass.
     */
    private JMenuItem item(int menu, String path) throws Exception {
        JMenu current = window.frame.getFrame().getJMenuBar().getMenu(menu);
        String[] names = path.split(" > ");
        // There is no loop condition; the loop ends only through the return at the last path
        // segment.
        for (int n = 0; ; n++) {
            JMenu open = current;
            // The copy is needed because current is reassigned and the lambda needs an effectively
            // final variable. Each menu is selected on the event thread before its items are read.
            SwingUtilities.invokeAndWait(() -> open.setSelected(true));
            JMenuItem found = null;
            for (int i = 0; i < open.getItemCount(); i++) {
                if (open.getItem(i) != null && names[n].equals(open.getItem(i).getText())) {
                    found = open.getItem(i);
                }
            }
            if (n == names.length - 1) {
                return found;
            }
            current = (JMenu) found;
        }
    }

    @Test
    void choosingAPreprocessorReloadsThePing() throws Exception {
        window.load(ViewerWindow.SH80);
        // The reference is kept so the reload can be detected by identity, not by content.
        PingPair before = window.model().getCurrentLayer();
        JMenuItem median = item(2, "Omni > MedianBeamAlgorithm");
        SwingUtilities.invokeAndWait(median::doClick);
        window.awaitFrame();
        assertTrue(window.model().getLoader().getOmniBuffer().getCurrent() instanceof MedianBeamAlgorithm);
        assertNotSame(before, window.model().getCurrentLayer(), "the frame was loaded again");
    }

    @Test
    void transducerChangesAreKeptForTheNextStart() throws Exception {
        JMenuItem edit = item(0, "Edit PROFOS transducer...");
        SwingUtilities.invokeLater(edit::doClick);
        JDialog dialog = ViewerWindow.awaitDialog("PROFOS transducer"::equals);
        // The second field is the athwartship offset (0 m by default).
        JTextField athwart = ViewerWindow.find(dialog.getRootPane(), JTextField.class, f -> true).get(1);
        SwingUtilities.invokeAndWait(() -> {
            athwart.setText("2.5");
            // Posting the action event fires the field's action listeners, as Enter would, so the
            // typed value is taken before OK is pressed.
            athwart.postActionEvent();
        });
        ViewerWindow.press(dialog, "OK");
        assertEquals(2.5f, window.model().getTransducerSettings().athwartOffset.getFloat());
        assertTrue(ProfosPreferences.getNode("standalone").get("transducer", "").contains("2.5"));

        // Preferences are cleared only in teardown, so the reopened window reads back the value
        // stored above.
        window.close();
        window = ViewerWindow.open();
        assertEquals(2.5f, window.model().getTransducerSettings().athwartOffset.getFloat());
    }

    @Test
    void calibrationNeedsDataAndEditsTheFirstFilesFolder() throws Exception {
        JMenuItem edit = item(0, "Edit calibration...");
        SwingUtilities.invokeLater(edit::doClick);
        // Any title is accepted because, with nothing loaded, the only dialog expected is this
        // message.
        JDialog message = ViewerWindow.awaitDialog(t -> true);
        JOptionPane pane = ViewerWindow.find(message.getRootPane(), JOptionPane.class, p -> true).getFirst();
        assertEquals("No data selected.", pane.getMessage());
        ViewerWindow.press(message, "OK");

        // The same menu item is clicked again once data is present, and this time it opens the
        // editor instead of the message.
        window.load(ViewerWindow.SH80);
        SwingUtilities.invokeLater(edit::doClick);
        JDialog editor = ViewerWindow.awaitDialog(t -> t.startsWith("Calibration - "));
        // An SH80 file is a folder of pings; the editor opens the folder that holds it.
        assertTrue(editor.getTitle().endsWith("sh80"), editor.getTitle());
        ViewerWindow.press(editor, "Cancel");
    }

    @Test
    void exitEndsTheRun() throws Exception {
        window.load(ViewerWindow.SH80);
        // The item is looked up on the test thread and clicked on the event thread. invokeAndWait
        // returning shows that Exit raised no modal dialog.
        SwingUtilities.invokeAndWait(item(0, "Exit")::doClick);
        assertFalse(window.frame.getFrame().isDisplayable(), "window disposed");
        assertTrue(window.model().getSceneData().getFiles().isEmpty(), "files closed");
        assertFalse(MainFrame.session.isRunning(), "session stopped");
    }
}
