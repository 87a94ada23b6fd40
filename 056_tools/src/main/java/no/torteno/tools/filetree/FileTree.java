package no.torteno.tools.filetree;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.files.ContentComparator;

import org.jetbrains.annotations.Nullable;

/**
 * Lookup of file parameters by name or by path, first in the folders and then
 * in the root.
 */
public class FileTree {

    private final List<Folder> entries = new ArrayList<>();

    @Nullable
    private FileRoot root;

    public void addEntry(final Folder entry) {
        this.entries.add(entry);
    }

    public void setRoot(final FileRoot found) {
        this.root = found;
    }

    /**
     * Folders are searched in the order they were added, so the first folder holding the name
     * wins. The root is checked last, by exact match on its label text, and only once it has been
     * set.
     */
    public @Nullable FileRoot findByName(final String name) {
        for (Folder folder : this.entries) {
            final FileRoot child = folder.getChild(name);
            if (child != null) {
                return child;
            }
        }

        if (this.root != null && this.root.getContext().getText().equals(name)) {
            return this.root;
        }

        return null;
    }

    /**
     * A match in any folder child is preferred over the root, in folder order.
     */
    @Nullable
    public FileRoot findByPath(Path path) {
        for (Folder folder : entries) {
            FileRoot found = folder.findByPath(path);
            if(found != null)
                return found;
        }

        // the root is returned only when its own path matches the query
        if(root != null && root.getPath() != null && ContentComparator.isSame(path, root.getPath()))
            return root;

        return null;
    }
}
