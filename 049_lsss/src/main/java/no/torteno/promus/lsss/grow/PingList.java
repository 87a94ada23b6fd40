package no.torteno.promus.lsss.grow;

import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.Section;
import no.torteno.tools.MathUtils;
import no.torteno.tools.node.Node;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

/**
 * A base class for AllPings and NtDatePings.
 */
abstract class PingList<T extends ComponentNode> extends Node {

    /**
     * These are the node's children. The list is kept as given and replaced whole by setPages.
     */
    private List<T> pages;

    PingList(ParameterName name, List<T> pages) {
        super(name);
        this.pages = pages;
    }

    @Override
    public Collection<? extends Node> getChildren() {
        return pages;
    }

    public List<T> getPages() {
        return pages;
    }

    void setPages(List<T> pages) {
        this.pages = pages;
    }

    /** Get the page of the given type. */
    @SuppressWarnings("unchecked")
    public <U extends T> U requireOfType(Class<U> type) {
        return MathUtils.ofType(pages, type).findFirst().orElseThrow();
    }

    /** The page of the given type: {@link #requireOfType}. */
    public <U extends T> U get(Class<U> type) {
        return requireOfType(type);
    }

    /** Get a page of the given type, or null if not found. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <U extends T> U findOfType(Class<U> type) {
        return MathUtils.ofType(pages, type).findFirst().orElse(null);
    }

    /** Return a page belonging to the specified section, if any. */
    @Nullable
    public T findByKind(Section<T> section) {
        for (var item : pages) {
            // Sections are compared by identity, not by equals.
            if (item.getOwner() == section) {
                return item;
            }
        }
        return null;
    }

    /**
     * An empty list counts as ready.
     */
    public boolean allReady() {
        for (var page : pages) {
            if (!page.isValid()) {
                return false;
            }
        }
        return true;
    }

}
