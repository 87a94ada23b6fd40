package no.torteno.aspect;

import no.torteno.tools.param.ParameterName;

/** A per-ping {@link AspectSource factory}. */
public abstract class PerPingSource extends AspectSource {
    protected PerPingSource(ParameterName name) {
        super(name);
    }

    /**
     * A new per-ping aspect. To be used as an {@link ColumnItem item} of a
     * {@link PerPingList}.
     */
    abstract public ColumnItem getAspect();

    /**
     * Delegates so that results are the same kind of per-ping aspect used as list items.
     */
    @Override
    public AspectResult getResult() {
        return getAspect();
    }
}
