// Stand-in for the desktop host's cell source: an extension that shows a data page's cells in the host's views; the
// plug-ins register one per data page.
package no.torteno.lsss.core.sources;

public interface CellSource {
}
