// Stand-in for the desktop host's folder dialogs: a folder of the host's own (export, report) for a plug-in to write to.
package no.torteno.lsss.files;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;

import org.jspecify.annotations.Nullable;

public final class FileDialogs {

    private FileDialogs() {
    }

    /**
     * The sub-folder of the host's folder of the key, created when missing; on a screen the user confirms or picks
     * another folder first.
     *
     * @return the folder, or null when the host has no such folder or the user cancelled
     */
    public static @Nullable Path chooseDirectory(LsssContext host, @Nullable Component parent, DirectoryKey key,
            String subFolder) {
        Path base = host.getDirectory(key);
        if (base == null) {
            return null;
        }
        Path folder = base.resolve(subFolder);
        if (host.isInteractive()) {
            JFileChooser chooser = new JFileChooser(folder.toFile());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setSelectedFile(folder.toFile());
            if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
                return null;
            }
            File chosen = chooser.getSelectedFile();
            folder = chosen.toPath();
        }
        try {
            return Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
