package no.torteno.aspect;

import no.torteno.tools.param.ParameterName;

/** All aspects applied to the whole school, set. */
public final class AllPingsList extends AspectList<AllPingsAspect> {
    /**
     * Fills the list with one fresh aspect per all-pings source in the definition, in the
     * definition's order.
     */
    public AllPingsList(AspectDefinition definition) {
        super(new ParameterName("AllPings"));

        for (AllPingsSource source : definition.getAllSources())
            getItems().add(source.getAspect());
    }
}
