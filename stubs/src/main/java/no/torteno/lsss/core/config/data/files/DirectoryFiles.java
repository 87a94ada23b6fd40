// Stand-in for the desktop host's files of one data directory a data page hands on (to preprocessing, to copying).
package no.torteno.lsss.core.config.data.files;

import java.nio.file.Path;
import java.util.List;

import no.torteno.lsss.app.core.gui.DirectorySetting;

public record DirectoryFiles(DirectorySetting directory, List<Path> files) {
}
