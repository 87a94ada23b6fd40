/*
 * Holds three display switches for the morphology view and produces the MorphologyAnalysis items
 * that belong to it. Each switch is registered with the family's cache so that any change notifies
 * it.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.util.List;

import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;

public final class MorphologyModule2 extends DataItemFamily {
    public final BooleanParameter showCorrectedBox = new BooleanParameter(new ParameterName("ShowCorrectedBox", "Show corrected bounding box for current ping"), true);
    public final BooleanParameter showUncorrectedBox = new BooleanParameter(new ParameterName("ShowUncorrectedBox", "Show uncorrected bounding box for current ping"), true);
    public final BooleanParameter showSchoolSurface = new BooleanParameter(new ParameterName("ShowSchoolSurface", "Show school surface for current ping"), false);

    public MorphologyModule2() {
        super(new ParameterName("Morphology"));
        // All three switches report their changes to this one cache object.
        var observable = getCache();
        showCorrectedBox.getListeners().add(observable);
        showUncorrectedBox.getListeners().add(observable);
        showSchoolSurface.getListeners().add(observable);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(showCorrectedBox, showUncorrectedBox, showSchoolSurface);
    }

    @Override
    protected List<? extends Parameter<?>> getHiddenChildren() {
        // The same three switches are also returned as hidden children.
        return List.of(showCorrectedBox, showUncorrectedBox, showSchoolSurface);
    }

    public DataItem getExtraParameters() {
        // Every call builds a new analysis owned by this family, so the returned items do not
        // share results.
        return new MorphologyAnalysis(this);
    }

    @Override
    public DataItem getItem() {
        return getExtraParameters();
    }
}
