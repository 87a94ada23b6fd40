/*
 * Swing transfer handler that accepts dropped or pasted files, either as a Java file list or as
 * newline-separated text. It turns them into Paths and hands the list to a consumer on the event
 * dispatch thread. canImport only checks that one of the two flavors is offered; importData
 * prefers the file list and falls back to text.
 */
package no.torteno.tools.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import no.torteno.tools.MathUtils;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.files.ContentComparator;

public class FileDropHandler extends TransferHandler {

    /**
     * Receives each imported path list, always on the EDT through deliverPaths.
     */
    private final Consumer<List<Path>> pathsConsumer;

    public FileDropHandler(Consumer<List<Path>> pathsConsumer) {
        this.pathsConsumer = pathsConsumer;
    }

    @Override
    public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
        // Accepts if any offered flavor is a file list or a plain string; the data itself is not
        // read until importData.
        List<DataFlavor> supportedFlavors = Arrays.asList(DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor);
        return !Collections.disjoint(Arrays.asList(transferFlavors), supportedFlavors);
    }

    @Override
    public boolean importData(JComponent comp, Transferable t) {
        try {
            if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List<File> files = (List<File>)t.getTransferData(DataFlavor.javaFileListFlavor);
                // File-list drops pass through MathUtils.toPaths and ContentComparator.distinct
                // before delivery, a step the text branch does not take.
                deliverPaths(ContentComparator.distinct(MathUtils.toPaths(files)));
            } else if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                // Each line becomes one path; after trimming, a leading "file:" is cut off, so
                // "file:/tmp/a.txt\r" gives /tmp/a.txt, and an empty line gives the empty path.
                String[] lines = ((String)t.getTransferData(DataFlavor.stringFlavor)).split("\n");
                List<Path> paths = new ArrayList<>(lines.length);
                for (String s : lines) {
                    s = s.trim();
                    String prefix = "file:";
                    if (s.startsWith(prefix)) {
                        s = s.substring(prefix.length());
                    }
                    paths.add(Path.of(s));
                }
                deliverPaths(paths);
            }
            // Also reached when neither flavor is supported, in which case nothing is delivered.
            return true;
        } catch (UnsupportedFlavorException | IOException ex) {
            ErrorLogs.Log.log(Level.WARNING, ex.getMessage(), ex);
            return false;
        } catch (RuntimeException ex) {
            ErrorLogs.Log.log(Level.WARNING, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Queued with invokeLater, so the consumer runs on the EDT after importData has returned.
     */
    private void deliverPaths(List<Path> files) {
        SwingUtilities.invokeLater(() -> pathsConsumer.accept(files));
    }
}
