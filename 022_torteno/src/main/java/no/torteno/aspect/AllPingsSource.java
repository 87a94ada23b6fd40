package no.torteno.aspect;

import no.torteno.tools.param.ParameterName;

/** An aspect {@link AspectSource factory} for all-pings aspects. */
public abstract class AllPingsSource extends AspectSource {
    protected AllPingsSource(ParameterName name) {
        super(name);
    }

    /** A new all-pings aspect instance. */
    abstract public AllPingsAspect getAspect();

    /**
     * Delegates to getAspect, so each call returns a result that getAspect has just created.
     */
    @Override
    public AspectResult getResult() {
        return getAspect();
    }
}
