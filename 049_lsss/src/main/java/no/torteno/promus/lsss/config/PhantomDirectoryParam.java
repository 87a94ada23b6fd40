package no.torteno.promus.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.DirectorySetting;

class PhantomDirectoryParam extends DirectorySetting {

    PhantomDirectoryParam(PromusDataConf data, String description, DirectoryDescriptor directoryParam, LsssContext core) {
        super(data, description, directoryParam, core);
    }

    @Override
    public List<FileFilter> getFileFilters() {
        // File filters come from the core's phantom format, not from this parameter.
        return getCore().getDataFormats().getPhantomFormat().getFileFilters();
    }

}
