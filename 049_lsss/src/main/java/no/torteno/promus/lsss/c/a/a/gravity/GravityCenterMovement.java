/*
 * Groups the gravity-center movement output under the name "Movement" and exposes one boolean,
 * showGravityCenter, both as its visible parameter and as a hidden child. Each call to getItem
 * builds a fresh GravityCenterResult owned by this family. Toggling the flag notifies the family's
 * cache listener.
 */
package no.torteno.promus.lsss.c.a.a.gravity;

import java.util.List;

import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;

public final class GravityCenterMovement extends RendererFamily {

    public final BooleanParameter showGravityCenter =
            new BooleanParameter(new ParameterName("ShowGravityCenter", "Show gravity centers for all pings"), true);

    public GravityCenterMovement() {
        super(new ParameterName("Movement"));
        // Registering the cache here means any change to the flag is reported to the family's
        // cache.
        Listener listener = getCache();
        showGravityCenter.changes().add(listener);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(showGravityCenter);
    }

    @Override
    protected List<? extends Parameter<?>> getHiddenChildren() {
        return List.of(showGravityCenter);
    }

    public Renderer createResult() {
        return new GravityCenterResult(this);
    }

    @Override
    public Renderer getItem() {
        return createResult();
    }
}
