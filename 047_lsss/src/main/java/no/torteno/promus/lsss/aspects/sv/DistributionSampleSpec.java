/*
 * Sample-side group named Distribution whose section is an AverageSvAspect with this group as
 * parent.
 */
package no.torteno.promus.lsss.aspects.sv;

import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.tree.NodeName;

public class DistributionSampleSpec extends RendererGroup {
    public DistributionSampleSpec() {
        super(new NodeName("Distribution"));
    }

    public Renderer getFilteredChildren() {
        return new AverageSvAspect(this);
    }

    /**
     * Each call returns a separate AverageSvAspect, whose fields are filled only when its own
     * render runs with redraw.
     */
    @Override
    public Section createSection() {
        return getFilteredChildren();
    }

}
