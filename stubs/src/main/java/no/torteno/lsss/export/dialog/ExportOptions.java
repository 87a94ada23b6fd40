// Stand-in for the desktop host's export run options: the stand-in's export dialog has none to set.
package no.torteno.lsss.export.dialog;

public class ExportOptions {
}
