package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.model.Context;

/**
 * Section whose produced node is a Renderer.
 */
public abstract class RendererFamily extends Section<Renderer> {

    /**
     * The given context becomes the parent of this section.
     */
    protected RendererFamily(Context owner) {
        super(owner);
    }

}
