package no.torteno.aspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.tools.MathUtils;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.node.Node;

/** A list of {@link AspectResult results}. */
public abstract class AspectList<T extends AspectResult> extends Node {
    /**
     * Mutable and handed out by getItems. Subclasses fill it in their constructors.
     */
    private final List<T> items = new ArrayList();

    AspectList(ParameterName name) {
        super(name);
    }

    @Override
    public Collection<? extends Node> getChildren() {
        return items;
    }

    public List<T> getItems() {
        return items;
    }

    /** Find an aspect by type. */
    public <S extends T> S findAspect(Class<S> type) {
        // Unchecked cast of the first item of the type, or null.
        return MathUtils.ofType(items, type).findFirst().orElse(null);
    }

    /**
     * Stops at the first invalid item. An empty list counts as valid.
     */
    public boolean isValid() {
        for (AspectResult item : items)
            if (!item.isValid())
                return false;
        return true;
    }
}
