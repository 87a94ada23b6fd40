/*
 * Directory entry for phantom echogram files; its file filters come from the owning application's
 * phantom file types rather than from a fixed list.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.config.data.DataDirectory;
import no.torteno.lsss.core.config.preprocessing.DataDirectoryConfig;

class PhantomDataDirectory extends DataDirectory {

    PhantomDataDirectory( PromusDataSource pss,
                          String toolTip,
                          DataDirectoryConfig dir,
                          LsssApplication holder ) {
        super( toolTip, dir, holder );
    }

    @Override
    public List<FileFilter> getFileFilters() {
        // The filters are looked up through the owner on each call rather than kept in this class.
        return getOwner().getFileTypes()
                .getPhantom().getFileFilters();
    }
}
