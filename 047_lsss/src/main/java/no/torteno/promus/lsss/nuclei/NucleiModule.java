/*
 * A parameter group for nuclei detection, off by default, that creates the NucleiProcessor
 * sections doing the work. Its parameters are read by that processor and by NucleiRenderer: the
 * threshold seeds and bounds the growing, the size limit drops small nuclei, and showSurface
 * toggles the drawn surface.
 */
package no.torteno.promus.lsss.nuclei;

import java.util.Collection;
import java.util.Collections;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.ColumnGroup;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Name;
import no.torteno.tools.params.Parameter;

public class NucleiModule extends StatefulGroup {

    public final BooleanParameter showSurface = new BooleanParameter(new Name("DisplayNucleiSurface", "Show surface of nuclei"), true, "");
    /**
     * The percentage of the school's volume a nucleus must exceed to be kept; with the default
     * 1.0, a nucleus of 15 volume units in a 1000-unit school (1.5 %) is kept.
     */
    public final FloatParameter minNucleiSize = new FloatParameter(new Name("MinNucleiSize"), 1.f,
            ColumnGroup.SIZE, "Minimum nuclei size wrt school");
    /**
     * Sv threshold: samples above it seed a nucleus, and it becomes the grower's minimum Sv.
     */
    public final FloatParameter nucleiThreshold = new FloatParameter(new Name("NucleiThreshold"), -40.0f, ColumnGroup.THRESHOLD, "Nuclei growing threshold");

    /**
     * Standard constructor.
     */
    public NucleiModule() {
        super(new Name("Nuclei"));
        // Only showSurface gets this listener and is reported by isComplete.
        showSurface.getListeners().add(createParameters());
    }

    @Override
    protected Collection<? extends Parameter> isComplete() {
        return Collections.singletonList(showSurface);
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    public StatefulSection createProcessor() {
        return new NucleiProcessor(this);
    }

    @Override
    public Section createSection() {
        return createProcessor();
    }

}
