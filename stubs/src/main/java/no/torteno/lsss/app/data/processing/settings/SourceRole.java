// Stand-in for the desktop host's data source roles of a data page: the files as read, and the processed files.
package no.torteno.lsss.app.data.processing.settings;

public enum SourceRole {
    /** The data files as read. */
    PRIMARY,
    /** The files the page's processing wrote. */
    SECONDARY
}
