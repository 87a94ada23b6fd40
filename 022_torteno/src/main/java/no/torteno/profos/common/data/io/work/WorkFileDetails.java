/*
 * Builds a text once, at construction, with one line for each work file among the given data
 * files: its file name, two spaces and its size in bytes. It can also show that text in a message
 * dialog.
 */
package no.torteno.profos.common.data.io.work;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import no.torteno.korona.data.file.DataFile;

/**
 * Shows the work files among data files: each one's name and size.
 */
public final class WorkFileDetails {

    private final String text;

    public WorkFileDetails(Collection<? extends DataFile> files) {
        this.text = WorkFileFilter.select(files).map(file -> file.getPath().getFileName() + "  " + size(file) + " bytes")
                .collect(Collectors.joining("\n"));
    }

    public String getText() {
        return text;
    }

    public void show(JComponent owner) {
        // Does nothing when no display is available, so callers need no headless check of their
        // own.
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(owner, text, "PROFOS work files", JOptionPane.INFORMATION_MESSAGE);
    }

    private static long size(DataFile file) {
        try {
            return Files.size(file.getPath());
        } catch (IOException e) {
            // A file that cannot be sized is listed with -1 bytes, so one failure does not stop
            // the whole text.
            return -1;
        }
    }
}
