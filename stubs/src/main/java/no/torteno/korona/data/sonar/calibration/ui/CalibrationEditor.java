// Stand-in for the processing engine's calibration editor (no.torteno.korona.data.sonar.calibration.ui): edits the
// calibration file of a data folder.
package no.torteno.korona.data.sonar.calibration.ui;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.korona.data.reader.calibration.table.CalibrationTable;

/**
 * Shows the folder's calibration file (the keys {@link CalibrationTable} reads; empty when there is none) in a
 * text editor, and writes it back when the user saves.
 */
public final class CalibrationEditor {

    private CalibrationEditor() {
    }

    public static void edit(Path folder, Component parent) {
        Path file = folder.resolve(CalibrationTable.FILE_NAME);
        JTextArea text = new JTextArea(20, 60);
        try {
            if (Files.exists(file)) {
                text.setText(Files.readString(file));
            }
            int answer = JOptionPane.showOptionDialog(parent, new JScrollPane(text), "Calibration - " + folder,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new String[] {"Save", "Cancel"}, "Save");
            if (answer == 0) {
                Files.writeString(file, text.getText());
            }
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, "Error with " + file + ": " + e.getMessage(), "Calibration",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
