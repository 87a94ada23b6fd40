/*
 * An item group that holds the nuclei masks of one ping analysis as PingElement entries, keeping a
 * reference to the NucleiProcessor that owns it.
 */
package no.torteno.promus.lsss.nuclei;

import no.torteno.korona.analysis.items.Displayable;
import no.torteno.korona.analysis.items.ItemGroup;
import no.torteno.promus.lsss.aspects.PingElement;
import no.torteno.tools.params.Name;

class NucleiMaskSet extends ItemGroup<PingElement> {

    final NucleiProcessor owner;

    NucleiMaskSet(NucleiProcessor owner, Name id, String caption, String format) {
        super(id, caption, format);
        this.owner = owner;
    }

    /**
     * Ignores the format and builds the element from the id and caption only.
     */
    protected PingElement createMask(Name id, String caption, String format) {
        return new PingElement(id, caption);
    }

    /**
     * Reports that the group may hold several masks.
     */
    public boolean isSingleton() {
        return false;
    }

    protected Displayable createElement(Name name, String caption, String format) {
        // Elements created by the group go through createMask.
        return createMask(name, caption, format);
    }
}
