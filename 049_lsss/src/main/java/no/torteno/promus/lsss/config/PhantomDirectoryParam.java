/*
 * A DirectorySetting for the phantom echogram folder whose only change is getFileFilters. It keeps
 * the owning PromusDataConf and reads that page's current format on every call, so the filters
 * follow format changes.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.DirectorySetting;

class PhantomDirectoryParam extends DirectorySetting {

    private final PromusDataConf data;

    PhantomDirectoryParam(PromusDataConf data, String description, DirectoryDescriptor directoryParam, LsssContext core) {
        super(data, description, directoryParam, core);
        this.data = data;
    }

    @Override
    public List<FileFilter> getFileFilters() {
        // File filters come from the data page's file formats, not from this parameter.
        return data.getFormat().getFilters();
    }

}
