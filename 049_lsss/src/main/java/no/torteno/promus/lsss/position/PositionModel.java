/*
 * Holds two switches, both on by default: one for the position lines and one for the gravity
 * center sphere, which PositionPainter reads when it builds its shapes. Both are returned as
 * parameters and as persistent parameters, and the constructor adds the family's cache listener to
 * each one's changes. getItem hands out a new PositionAnalysis on every call.
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.observable.Listener;

/**
 * 3D Position data.
 */
public final class PositionModel extends DataItemFamily {
    public final BooleanParameter showPositionParameters
            = new BooleanParameter(new ParameterName(
            "ShowPositionPars", "Show position parameters"), true);
    public final BooleanParameter showGravityCenter
            = new BooleanParameter(new ParameterName(
            "ShowGravityCenter", "Show gravity center"), true);

    public PositionModel() {
        super(new ParameterName("Position"));
        Listener cache = getCache();
        showPositionParameters.changes().add(cache);
        showGravityCenter.changes().add(cache);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(showPositionParameters, showGravityCenter);
    }

    protected List<? extends Parameter<?>> getPersistentParameters() {
        return List.of(showPositionParameters, showGravityCenter);
    }

    public DataItem getExtraParameters() {
        // No instance is kept here, so each caller gets separate values and its own lazily built
        // painter.
        return new PositionAnalysis(this);
    }

    @Override
    public DataItem getItem() {
        return getExtraParameters();
    }
}
