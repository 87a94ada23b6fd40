/*
 * Holds the nucleus settings: a surface display flag, a minimum size as a percent of school
 * volume, and an sv growing threshold in dB. It also keeps the depth engine whose depth limits
 * bound each grow. getItem makes a new NucleiAnalyzer on each call, and that analyzer reads these
 * fields back through its owner. Only the display flag notifies the cache on change and is listed
 * as a hidden child, and isActive is fixed at false.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import java.util.List;

import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;

public final class NucleiSettings extends DataItemFamily {

    public final BooleanParameter displaySurface =
            new BooleanParameter(new ParameterName("DisplayNucleiSurface", "Show surface of nuclei"), true);
    /**
     * Compared strictly: a nucleus must exceed this share of the school volume, 1 % by default.
     */
    public final FloatParameter minNucleiSize =
            new FloatParameter(new ParameterName("MinNucleiSize", "Min nuclei size"), 1f, Unit.PERCENT, "Minimum nuclei size wrt school");
    /**
     * Samples must be strictly above this value to seed, and it is also the lower end of each
     * grow's sv range.
     */
    public final FloatParameter nucleiThreshold =
            new FloatParameter(new ParameterName("NucleiThreshold", "Nuclei threshold"), -40f, Unit.DECIBELS, "Nuclei growing threshold");
    private final DepthEngine engine;

    public NucleiSettings(DepthEngine engine) {
        super(new ParameterName("Nuclei"));
        this.engine = engine;
        displaySurface.changes().add(getCache());
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(displaySurface, minNucleiSize, nucleiThreshold);
    }

    @Override
    protected List<? extends Parameter<?>> getHiddenChildren() {
        return List.of(displaySurface);
    }

    public DataItem createAnalyzer() {
        return new NucleiAnalyzer(this);
    }

    @Override
    public DataItem getItem() {
        return createAnalyzer();
    }

    DepthEngine getEngine() {
        return engine;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
