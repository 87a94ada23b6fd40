/*
 * Configures the position analysis with two boolean switches, both on by default. They decide
 * whether PositionRenderer shows the distance lines and the gravity-center sphere. Changing either
 * switch fires the group's repaint listener, and each getSection call builds a fresh
 * SurfaceDistances bound to this module.
 */
package no.torteno.promus.lsss.surface.distance;

import java.util.Arrays;
import java.util.Collection;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.Label;
import no.torteno.tools.params.Parameter;

public class PositionModule extends StatefulGroup {

    public final BooleanParameter showPositionPars = new BooleanParameter(new Label("ShowPositionPars", "Show position parameters"), true, "");
    public final BooleanParameter showGravityCenter = new BooleanParameter(new Label("ShowGravityCenter", "Show gravity center"), true, "");

    public PositionModule() {
        super(new Label("Position"));
        // The same listener is added to both parameters, so toggling either one triggers a
        // repaint. PositionRenderer reads their values each time it hands out its groups.
        ChangeListener renderListener = getRepaintListener();
        showPositionPars.getListeners().add(renderListener);
        showGravityCenter.getListeners().add(renderListener);
    }

    @Override
    protected Collection<? extends Parameter> getParameters() {
        return Arrays.asList(showPositionPars, showGravityCenter);
    }

    public StatefulSection createSection() {
        return new SurfaceDistances(this);
    }

    @Override
    public Section getSection() {
        // Returns a new SurfaceDistances on every call rather than a cached one.
        return createSection();
    }

}
