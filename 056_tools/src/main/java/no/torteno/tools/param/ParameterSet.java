/*
 * The top parameter node, which lists its parameters through a ParameterSource: a given source, a
 * list, an object read by reflection, or a subclass's own getParameters. Child lookup and XML
 * element matching are passed to the source, whose defaults find nothing and match nothing. A
 * listener added here goes onto each parameter present at that moment.
 */
package no.torteno.tools.param;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.ProgressListener;

import org.dom4j.Element;

public class ParameterSet extends ParameterNode {
    public static final String PARAMETERS_NAME = "parameters";

    private final ParameterSource source;

    public ParameterSet(ParameterSource source) {
        super(new ParameterName(PARAMETERS_NAME));
        this.source = source;
    }

    /**
     * A set named as given whose parameters are those a subclass gives through {@link #getParameters}.
     */
    protected ParameterSet(ParameterName name) {
        super(name);
        // The source calls back into getParameters, which by default asks the source again, so a
        // subclass made this way must override getParameters.
        this.source = this::getParameters;
    }

    public ParameterSet(Object child) {
        // An object that is itself a ParameterSource is used as is; anything else has its public
        // Parameter fields read by reflection.
        this(child instanceof ParameterSource ? ((ParameterSource)child) : new ReflectiveParameterSource(child));
    }

    /**
     * The parameters given, in their order.
     */
    public ParameterSet(List<? extends Parameter<?>> parameters) {
        this((ParameterSource) () -> parameters);
    }

    @Override
    protected ParameterNode createChild(String id) {
        return source.findParameter(id);
    }

    @Override
    public boolean loadChild(String id, Element child) {
        return source.matchesElement(id, child);
    }

    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return childrenByName();
    }

    public List<? extends Parameter<?>> childrenByName() {
        return source.getParameters();
    }

    /** The parameters of the set; a set made with a name overrides this. */
    public List<? extends Parameter<?>> getParameters() {
        return source.getParameters();
    }

    public void addListener(ProgressListener<Object> listener) {
        // Only the parameters listed now receive the listener; ones the source gives later do not.
        childrenByName().forEach(p -> p.getListeners().add(listener));
    }

    public void addListener(DebouncedTask listener) {
        addListener(((ProgressListener<Object>) listener));
    }

}
