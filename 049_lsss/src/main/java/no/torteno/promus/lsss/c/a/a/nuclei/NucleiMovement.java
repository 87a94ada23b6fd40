/*
 * Defines a family named "Nuclei" whose getItem returns a new NucleiStatistics on each call.
 * isActive always reports false.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.tools.param.ParameterName;

public final class NucleiMovement extends RendererFamily {

    public NucleiMovement() {
        super(new ParameterName("Nuclei"));
    }

    public Renderer createResult() {
        return new NucleiStatistics(this);
    }

    @Override
    public Renderer getItem() {
        return createResult();
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
