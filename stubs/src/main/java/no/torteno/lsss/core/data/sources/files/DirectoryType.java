// Stand-in for the desktop host's kinds of project folder.
package no.torteno.lsss.core.data.sources.files;

public enum DirectoryType {
    /** Where plug-ins keep the project's work files. */
    WORK
}
