// Stand-in for the desktop host's file format choice of a data page: the file types its files may have.
package no.torteno.lsss.core.config.data.files;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.tools.swing.files.FileType;

public record FileFormatSetting(List<FileType> formats) {
    /** One filter per format for a directory chooser: it shows the directories, described by the format's name. */
    public List<FileFilter> getFilters() {
        return formats.stream().<FileFilter>map(format -> new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }

            @Override
            public String getDescription() {
                return format.getName() + " directories";
            }
        }).toList();
    }
}
