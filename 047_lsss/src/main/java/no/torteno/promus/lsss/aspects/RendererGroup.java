package no.torteno.promus.lsss.aspects;

import no.torteno.tools.tree.NodeDescriptor;

/**
 * A group that creates <code>Renderer</code> sections.
 */
public abstract class RendererGroup extends NodeGroup<Renderer> {

    /**
     * Every section this group creates must be a Renderer.
     */
    protected RendererGroup(NodeDescriptor root) {
        super(root);
    }
}
