/*
 * Immutable, ordered list of sonar entries whose positions are tied to their sequence numbers.
 * After renumber, an entry's index is its sequence minus the first entry's sequence, so neighbor
 * lookup works by arithmetic. Entries are written to XML, and found again, through a "file"
 * attribute holding the entry label.
 */
package no.torteno.profos.data;

import java.io.File;
import java.util.List;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class FileEntryList {
    private static final String FILE_ATTRIBUTE = "file";

    private final List<SonarEntry> entries;

    public FileEntryList() {
        this.entries = List.of();
    }

    public FileEntryList(List<SonarEntry> entries) {
        // The list is copied but the entry objects are shared, so renumber changes the caller's
        // entries.
        this.entries = List.copyOf(entries);
    }

    @Override
    public String toString() {
        return entries.isEmpty() ? "<empty>" : "[" + entries.getFirst().getLabel() + ", " + entries.getLast().getLabel() + "]";
    }

    public void renumber() {
        renumber(0);
    }

    public void renumber(int offset) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setSequence(offset + i);
        }
    }

    public int indexOf(SonarEntry position) {
        // Assumes consecutive sequence numbers starting at the first entry; e.g. first at 10 and
        // position at 13 gives index 3. On an empty list getFirst throws.
        return position.getSequence() - entries.getFirst().getSequence();
    }

    public List<SonarEntry> getEntries() {
        return entries;
    }

    public @Nullable SonarEntry findNeighbor(SonarEntry origin, Direction direction) {
        var nextIndex = indexOf(origin) + direction.getStep();
        // A step that leaves the list yields null instead of throwing; e.g. the last entry stepped
        // forward gives null.
        return (nextIndex < 0 || nextIndex >= entries.size())? null : entries.get(nextIndex);
    }

    public static void writeTo(SonarEntry entry, Element output) {
        output.addAttribute(FILE_ATTRIBUTE, entry.getLabel());
    }

    public @Nullable SonarEntry find(Element element) {
        var label = readFileAttribute(element);
        // The label is split once, at the first separator, into file name and entry name. The file
        // name must end the entry's path after a platform separator, the entry name must match
        // exactly, and the first match is returned.
        var parts = label.split(SonarEntry.SEPARATOR, 2);
        var path = File.separator + parts[0];
        var directory = parts[1];
        for(var entry : entries) {
            if (!entry.getPath().toString().endsWith(path)) {
                continue;
            }
            if (!entry.getName().equals(directory)) {
                continue;
            }
            return entry;
        }
        return null;
    }

    public static String readFileAttribute(Element element) {
        return element.attributeValue(FILE_ATTRIBUTE);
    }

    public static String readFileDirectory(Element element) {
        return readFileAttribute(element).split(SonarEntry.SEPARATOR)[0];
    }
}
