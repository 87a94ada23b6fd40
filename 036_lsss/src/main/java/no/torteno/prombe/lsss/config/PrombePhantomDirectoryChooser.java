/*
 * A directory chooser for phantom echogram files that differs from its base only in its file
 * filters, which come from the application's phantom file format.
 */
package no.torteno.prombe.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.config.application.DataDirectory;
import no.torteno.lsss.core.config.survey.DirectoryChooser;

class PrombePhantomDirectoryChooser extends DirectoryChooser
{
    PrombePhantomDirectoryChooser(
            PrombeDataFiles p,
            String s,
            DataDirectory d,
            LsssApplication l)
    {
        super(s, d, l);
    }

    @Override
    public List<FileFilter> getFileFilters()
    {
        return getApplication().getFileFormats().getPhantomFormat().getFileFilters();
    }
}
