// Stand-in for the desktop host's file selection filter: which files of a data-file source may be selected.
package no.torteno.lsss.core.selection;

import no.torteno.lsss.core.data.sources.files.FileItem;

@FunctionalInterface
public interface SelectionFilter {

    boolean accepts(FileItem file);
}
