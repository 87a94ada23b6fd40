/*
 * A renderer family named "Distribution" whose item is a new AverageSvAspect parented to it,
 * created again on each call of getItem or getExtraParameters.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.tools.param.ParameterName;

public final class DistributionAspect extends RendererFamily {

    public DistributionAspect() {
        super(new ParameterName("Distribution"));
    }

    public Renderer getExtraParameters() {
        return new AverageSvAspect(this);
    }

    @Override
    public Renderer getItem() {
        return getExtraParameters();
    }
}
