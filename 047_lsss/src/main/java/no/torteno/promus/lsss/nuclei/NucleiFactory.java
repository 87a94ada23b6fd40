/*
 * A renderer group named "Nuclei", off by default, whose sections are NucleiStatistics objects
 * that summarise the nuclei found by a school's NucleiProcessor aspects.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.params.Name;

public class NucleiFactory extends RendererGroup {

    /**
     * Standard constructor.
     */
    public NucleiFactory() {
        super(new Name("Nuclei"));
    }

    @Override
    public boolean isEnabledByDefault() {
        return false;
    }

    public Renderer createStatistics() {
        return new NucleiStatistics(this);
    }

    @Override
    public Section createSection() {
        // Each call builds a new statistics section with this group as parent.
        return createStatistics();
    }

}
