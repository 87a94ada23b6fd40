// Stand-in for the processing engine's index ping entry: a ping of an .idx file with the file's header.
package no.torteno.korona.data.io.index;

public record IndexPingEntry(FileHeader header, IndexRecord getPing) implements PingEntry {
}
