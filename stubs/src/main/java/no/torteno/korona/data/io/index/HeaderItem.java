// Stand-in for the processing engine's index header item: one named value of an .idx file's header.
package no.torteno.korona.data.io.index;

public record HeaderItem(String name, String value) {
}
