/*
 * Registers the movement analysis as a renderer group named "Movement" that holds one display
 * option and creates a GravityCenterProcessor section on request. The processor's view casts its
 * group back to this class to read showGravityCenter, so that processor must be created through
 * this factory.
 */
package no.torteno.promus.lsss.movement;

import java.util.Collection;
import java.util.Collections;

import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.Name;
import no.torteno.tools.params.Parameter;

public class MovementFactory extends RendererGroup {

    /**
     * Defaults to true; MovementRenderer reads it each time it builds the legend.
     */
    public final BooleanParameter showGravityCenter = new BooleanParameter(new Name("ShowGravityCenter", "Show gravity centers for all pings"), true, "");

    /**
     * Standard constructor.
     */
    public MovementFactory() {
        super(new Name("Movement"));
        // Registers the result of the inherited createParameters as a listener on the option.
        showGravityCenter.getListeners().add(createParameters());
    }

    @Override
    protected Collection<? extends Parameter> isComplete() {
        // The only parameter this group reports.
        return Collections.singletonList(showGravityCenter);
    }

    public Renderer createRenderer() {
        return new GravityCenterProcessor(this);
    }

    @Override
    public Section createSection() {
        // Every call builds a new processor with this factory as parent.
        return createRenderer();
    }
}
