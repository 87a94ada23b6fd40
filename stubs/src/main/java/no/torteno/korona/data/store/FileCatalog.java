// Stand-in for the processing engine's catalog of the data files loaded: one entry per file, in time order.
package no.torteno.korona.data.store;

import java.util.List;

public class FileCatalog {
    private volatile Index index = new Index(List.of());

    /** The entries of the files loaded now. */
    public record Index(List<FileEntry> entries) {
        public List<FileEntry> getEntries() {
            return entries;
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }
    }

    public Index getIndex() {
        return index;
    }

    public void setEntries(List<FileEntry> entries) {
        index = new Index(List.copyOf(entries));
    }
}
