/*
 * Drives the error-report flow through real Swing windows. StandIns.start points the error URL at
 * a local report server. The first button from errorHandlerButtons opens the report dialog, and
 * the test types a description, submits it and reads the receipt. The expected ID is "ER-" plus
 * the number of reports the server holds, so the check assumes this report is the latest one the
 * server received.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import no.torteno.tools.crypto.AppInfo;
import no.torteno.tools.error.Bootstrap;

/** Submit error report from the host's error window: the report goes to the error server, the receipt shows its ID. */
class ErrorReportTest {

    @BeforeAll
    static void servers() {
        // start returns at once after its first call, so every test class can call it; it has to
        // run before anything reads the error URL.
        StandIns.start();
    }

    @Test
    void reportIsSubmittedAndTheReceiptShowsItsId() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
        Bootstrap log = Bootstrap.init();
        // An application the information server does not know, so no upgrade prompt comes first.
        log.setAppInfo(new AppInfo("ERRAPP", "Error test", "ERRAPP", "1.0", null, "errapp", "errapp"));
        JFrame frame = new JFrame("Errors");
        // The cast assumes the first of the returned buttons is a JButton, and this test treats it
        // as the submit button.
        JButton submit = (JButton) new AdmServiceImpl().errorHandlerButtons(log, frame).getFirst();
        frame.add(submit);
        frame.pack();
        frame.setVisible(true);
        // The click runs later on the event thread, so this thread stays free to wait for the
        // dialog the click opens.
        SwingUtilities.invokeLater(submit::doClick);

        JDialog dialog = StandIns.awaitDialog("Error report");
        // The first editable text area is taken as the description field.
        JTextArea description = StandIns.find(dialog, JTextArea.class, JTextArea::isEditable).getFirst();
        SwingUtilities.invokeAndWait(() -> description.setText("Crashed while testing"));
        StandIns.click(dialog, "Submit");

        JDialog receipt = StandIns.awaitDialog("Error report submitted");
        // The ID counts reports, so when this is the first report the server has received in this
        // JVM the expected ID is ER-1.
        String id = "ER-" + StandIns.errors.reports().size();
        String report = StandIns.errors.reports().getLast();
        assertTrue(report.contains("Crashed while testing"), report);
        assertTrue(StandIns.find(receipt, JTextPane.class, p -> true).getFirst().getText().contains("Error report ID: " + id));
        StandIns.click(receipt, "OK");
        // Closing the receipt also hides the frame; the test waits for that before checking that
        // the report dialog is gone.
        StandIns.await(() -> !frame.isVisible());
        assertFalse(dialog.isShowing());
        frame.dispose();
    }
}
