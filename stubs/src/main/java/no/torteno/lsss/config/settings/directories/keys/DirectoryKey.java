// Stand-in for the desktop host's keys of its own folders (the report and export output folders).
package no.torteno.lsss.config.settings.directories.keys;

public enum DirectoryKey {
    REPORT_OUTPUT,
    EXPORT_OUTPUT
}
