package no.torteno.prombe.lsss.data;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.DirectorySetting;

/**
 * A directory setting whose file filters come from the application's data source.
 */
class PrombeFileSelectionSetting extends DirectorySetting {

    private final PrombeDataSettings group;

    PrombeFileSelectionSetting(PrombeDataSettings group, String label, DirectoryDescriptor type, LsssContext app) {
        super(label, type, app.getStore());
        this.group = group;
    }

    /**
     * Filters are looked up on every call from the data page's current file format, not from this
     * setting's DirectoryDescriptor.
     */
    @Override
    public List<FileFilter> getFileFilters() {
        return group.getFormat().getFilters();
    }
}
