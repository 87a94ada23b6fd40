package no.torteno.promus.lsss.c.a.render;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.tools.param.ParameterName;
import no.torteno.tools.node.Node;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.model.SectionNode;
import no.torteno.tools.props.PropertyCache;

/**
 * A section that produces a ComponentNode.
 */
public abstract class Section<T extends ComponentNode> extends Node implements ParameterSource {
    
    /**
     * One cache per section instance, created with the section and never replaced.
     */
    private final PropertyCache cache = new PropertyCache();
    
    protected Section(ParameterName parent) {
        super(parent);
    }

    /**
     * Sections have no parameters unless a subclass overrides this.
     */
    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of();
    }
    
    public boolean isActive() {
        return true;
    }
    
    public abstract T getItem();

    @Override
    public Collection<? extends Node> getSubNodes() {
        // The section appears in the tree as a single SectionNode wrapper. A new wrapper is made
        // on every call.
        return List.of(new SectionNode(getContext(), getParameters()));
    }

    /**
     * Parameters listed here go to getChildView(). They are kept out of getExtraView().
     */
    protected List<? extends Parameter<?>> getHiddenChildren() {
        return List.of();
    }
    
    /**
     * Keeps the order of getParameters(). Membership is tested with List.contains, which uses
     * equals().
     */
    private List<Parameter<?>> getExtraParameters() {
        List<Parameter<?>> extra = new ArrayList<>();
        List<? extends Parameter<?>> hidden = getHiddenChildren();
        for (Parameter<?> param : getParameters()) {
            if (!hidden.contains(param)) {
                extra.add(param);
            }
        }
        return extra;
    }

    /**
     * Creates a new view of the hidden children.
     * 
     * @return the new view
     */
    public SectionNode getChildView() {
        return new SectionNode(getContext(), getHiddenChildren());
    }

    /**
     * Creates a new view of the parameters that are not among the hidden
     * children.
     *
     * @return the new view
     */
    public SectionNode getExtraView() {
        return new SectionNode(getContext(), getExtraParameters());
    }
    
    /**
     * Property cache of this section.
     */
    public PropertyCache getCache() {
        return cache;
    }
}
