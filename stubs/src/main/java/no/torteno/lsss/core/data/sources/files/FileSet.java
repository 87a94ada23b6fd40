// Stand-in for the files a plug-in's data-file source has chosen to load, with the data files made of them.
package no.torteno.lsss.core.data.sources.files;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.file.DataFile;

/**
 * @param items the chosen files, in list order
 * @param dataFiles the data files the source's file factory made of them
 */
public record FileSet(List<FileItem> items, List<DataFile> dataFiles) {

    public List<Path> getPaths() {
        return items.stream().map(FileItem::getPath).toList();
    }
}
