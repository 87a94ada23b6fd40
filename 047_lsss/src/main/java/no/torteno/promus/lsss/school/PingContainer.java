/*
 * Base tree node whose children are a typed list of sections. refreshFromData hands out the live
 * list itself, so subclasses fill and clear it in place and the tree sees the changes at once.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.Formatter;
import no.torteno.tools.tree.Node;
import no.torteno.tools.tree.NodeName;

import org.jetbrains.annotations.Nullable;

abstract class PingContainer<T extends Section> extends Node {

    private final List<T> pings = new ArrayList<>();

    protected PingContainer(NodeName nodeName) {
        super(nodeName);
    }

    @Override
    public Collection<? extends Node> getChildren() {
        return pings;
    }

    public List<T> refreshFromData() {
        return pings;
    }

    public <U extends T> U getFirstOfType(Class<U> cls) {
        return Formatter.firstOfType(pings, cls);
    }

    /**
     * May return null when no section matches.
     */
    @Nullable
    public <U extends T> U findFirstOfType(Class<U> cls) {
        return Formatter.firstOfTypeOrNull(this.pings, cls);
    }

    /**
     * True only when every section reports complete; an empty list gives true.
     */
    public boolean isRegrowing() {
        for (T ping: this.pings) {
            if (!ping.isComplete()) {
                return false;
            }
        }
        return true;
    }
}
