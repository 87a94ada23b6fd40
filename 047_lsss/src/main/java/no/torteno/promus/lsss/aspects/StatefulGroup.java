package no.torteno.promus.lsss.aspects;

import no.torteno.tools.tree.NodeDescriptor;

/**
 * A group that creates <code>StatefulSection</code> sections.
 */
public abstract class StatefulGroup extends NodeGroup<StatefulSection> {

    /**
     * Every section this group creates must be a StatefulSection.
     */
    protected StatefulGroup(NodeDescriptor root) {
        super(root);
    }
}
