// Stand-in for the desktop host's scope of a file selection: the files selected, or all listed.
package no.torteno.lsss.core.config.data.files;

public enum SelectionScope {
    SELECTED,
    ALL
}
