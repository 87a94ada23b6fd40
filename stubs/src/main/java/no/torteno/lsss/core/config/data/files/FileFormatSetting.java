// Stand-in for the desktop host's file format choice of a data page: the file types its files may have.
package no.torteno.lsss.core.config.data.files;

import java.util.List;

import no.torteno.tools.swing.files.FileType;

public record FileFormatSetting(List<FileType> formats) {
}
