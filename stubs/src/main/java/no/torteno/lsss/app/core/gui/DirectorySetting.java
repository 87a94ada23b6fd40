// Stand-in for the desktop host's directory setting: a data directory chosen by the user and kept in the store.
package no.torteno.lsss.app.core.gui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.OptionalParameter;
import no.torteno.tools.param.Unit;

/**
 * Starts from the value stored under the descriptor's directory key, and stores each new value there.
 */
public class DirectorySetting extends OptionalParameter<Path> {

    public DirectorySetting(String label, DirectoryDescriptor descriptor, SettingsStore store) {
        super(descriptor.directoryKey(),
                store.get(descriptor.directoryKey().getName()).flatMap(Converters.OPTIONAL_PATH::parse),
                Unit.NONE, label, Converters.OPTIONAL_PATH);
        getListeners().add(value -> store.put(getName(), value.map(Path::toString)));
    }

    /**
     * A setting on a plug-in's data page, kept in the host's settings store.
     *
     * @param owner the page the setting belongs to
     */
    public DirectorySetting(Object owner, String label, DirectoryDescriptor descriptor, LsssContext host) {
        this(label, descriptor, host.getStore());
    }

    /** The filters the directory chooser offers; none by default. */
    public List<FileFilter> getFileFilters() {
        return List.of();
    }

    /** Whether a directory is set and exists. */
    public boolean isValid() {
        return getValue().filter(Files::isDirectory).isPresent();
    }
}
