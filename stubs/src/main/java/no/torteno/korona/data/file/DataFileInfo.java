// Stand-in for the processing engine's data file info: the details of a data file its file list shows.
package no.torteno.korona.data.file;

public class DataFileInfo {
}
