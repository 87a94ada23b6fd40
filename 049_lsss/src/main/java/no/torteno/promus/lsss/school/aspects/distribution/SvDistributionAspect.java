package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.ParameterName;

/**
 * Container for the distribution measures.
 *
 * @see SvDistribution
 */
public final class SvDistributionAspect extends DataItemFamily {

    /**
     * Default constructor.
     */
    public SvDistributionAspect() {
        super(new ParameterName("Distribution"));
    }

    /**
     * Returns a new distribution item for this family.
     *
     * @return the distribution item
     */
    public DataItem getExtraParameters() {
        // Each call creates a new SvDistribution tied to this family. createNode relies on this to
        // give every node its own item.
        return new SvDistribution(this);
    }

    @Override
    public DataItem getItem() {
        return getExtraParameters();
    }
}
