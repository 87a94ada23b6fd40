package no.torteno.profos.model;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import no.torteno.korona.data.DataStore;
import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Search wrapper for a set of data files.
 */
public class DataFileSet
{
    private static final String datExtension = ".dat";
    public static final String ncExtension = ".nc";
    private static final String fileAttribute = "file";

    /**
     * Package-visible so DataFileVisitor can append to it. The order is meaningful only after the
     * constructor's sort.
     */
    final List<DataEntry> files = new ArrayList<>();

    /**
     * The files the entries read from, open until {@link #close}. DataFileVisitor adds to it.
     */
    final List<Closeable> openFiles = new ArrayList<>();

    public DataFileSet()
    {
    }

    public DataFileSet(final Path path, final CancelToken cancel)
    {
        this(Collections.singletonList(path), cancel);
    }

    public DataFileSet(final List<Path> paths, final CancelToken cancel)
    {
        this(paths, null, cancel);
    }

    /**
     * If dataStore is null, only .dat and .nc files are collected.
     */
    public DataFileSet(final List<Path> paths, @Nullable final DataStore dataStore, final CancelToken cancel)
    {
        // Shared across all paths, so a file already opened as part of a data set is not opened
        // again from a later path.
        final Set<Path> visited = new HashSet<>();
        for (final Path path : paths) {
            if (!cancel.isCancelled()) {
                walk(path, visited, dataStore, cancel);
            }
            else {
                // Cancelling returns before the sort, so the list stays partial and unsorted.
                return;
            }
        }
        // Sort by file name, and after that by entry name
        files.sort((o1, o2) -> {
            final int comp = o1.getFileName().compareTo(o2.getFileName());
            if (comp != 0) {
                return comp;
            }
            else {
                return o1.compareByName(o2);
            }
        });
    }

    @Override
    public String toString()
    {
        // Shows only the first and last references.
        return files.isEmpty() ? "<empty>" : "[" + files.get(0).getReference() + ", " + MathUtils.lastOf(files).getReference() + ']';
    }

    @SneakyThrows
    private void walk(final Path start, final Set<Path> visited, @Nullable final DataStore dataStore, final CancelToken cancel)
    {
        // SneakyThrows rethrows an IOException from walkFileTree without declaring it.
        Files.walkFileTree(start, new DataFileVisitor(this, start, cancel, dataStore, visited));
    }

    public void reindex()
    {
        // Entries start at index 0, and equals and hashCode use only the index. Until this runs,
        // all entries compare equal as map and cache keys.
        reindexFrom(0);
    }

    /**
     * Assigns consecutive indices in list order. For example, reindexFrom(10) on three entries
     * gives 10, 11 and 12.
     */
    public void reindexFrom(final int index)
    {
        for (int i = 0; i < files.size(); i++) {
            files.get(i).setIndex(index + i);
        }
    }

    public int relativeIndex(final DataEntry entry)
    {
        // Assumes consecutive indices from reindexFrom and a non-empty list. files.get(0) throws
        // on an empty list.
        return entry.getIndex() - files.get(0).getIndex();
    }

    public List<DataEntry> getFiles()
    {
        return files;
    }

    /**
     * Closes the files the entries read from; the entries can't be read afterwards.
     */
    public void close() throws IOException
    {
        for (final Closeable file : openFiles) {
            file.close();
        }
        openFiles.clear();
    }

    @Nullable
    public DataEntry neighbor(final DataEntry entry, final Direction direction)
    {
        final int index = relativeIndex(entry) + direction.step();
        // Returns null past either end. For example, with 5 files, relative index 4 stepping
        // forward gives null.
        return (index < 0 || index >= files.size()) ? null : files.get(index);
    }

    /**
     * Write a reference to the input DataEntry in the given node, using its file name and entry name.
     */
    public static void writeReference(final DataEntry entry, final Element node)
    {
        node.addAttribute(fileAttribute, entry.getReference());
    }

    /**
     * Find DataEntry matching the file reference in the given node.
     * Compare only the final paths, assuming they uniquely identify the data.
     */
    @Nullable
    public DataEntry findByReference(final Element node)
    {
        // Splitting with limit 2 keeps any further separators inside the entry name. A reference
        // with no separator makes referenceParts[1] throw.
        final String[] referenceParts = readReference(node).split(DataEntry.SEPARATOR, 2);
        // Prefixing the separator matches whole file names only. For example, "a.dat" does not
        // match a path ending in "xa.dat".
        final String fileName = File.separator + referenceParts[0];
        final String entryName = referenceParts[1];
        for (final DataEntry entry : files) {
            if (entry.getPath().toString().endsWith(fileName)
                && entry.getEntryName().equals(entryName)) {
                return entry;
            }
        }
        return null;
    }

    public static String readReference(final Element node)
    {
        return node.attributeValue(fileAttribute);
    }

    public static String readDirectory(final Element node)
    {
        // Returns the text before the first separator, which is the file name part of a reference.
        return readReference(node).split(DataEntry.SEPARATOR)[0];
    }
}
