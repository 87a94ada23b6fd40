/*
 * A parameter node whose children are FileRoot entries kept in a TreeMap keyed by name text, so
 * children iterate in name order. createChild makes a child and registers it through addChild.
 * findByPath scans the children in that same order.
 */
package no.torteno.tools.filetree;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.tools.files.ContentComparator;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;

import org.jetbrains.annotations.Nullable;

public class Folder extends ParameterNode {

    private final Map<String, FileRoot> children = new TreeMap<>();

    public Folder(final ParameterName ctx) {
        super(ctx);
    }

    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return this.children.values();
    }

    @Override
    protected ParameterNode createChild(String name) {
        FileRoot file = new FileRoot(new ParameterName(name));
        addChild(file);
        return file;
    }

    public void addChild(FileRoot file) {
        // A child with the same name text replaces the earlier one.
        this.children.put(file.getContext().getText(), file);
    }

    public @Nullable FileRoot getChild(String name) {
        return this.children.get(name);
    }

    @Nullable
    public FileRoot findByPath(Path path) {
        // Children with no path are skipped. The first child in name order that
        // ContentComparator.isSame matches is returned.
        for(FileRoot child : children.values()) {
            final Path p = child.getPath();
            if(p != null) {
                if(ContentComparator.isSame(path, p))
                    return child;
            }
        }

        return null;
    }
}
