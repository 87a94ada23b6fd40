/*
 * Section whose produced item type is fixed to Renderer; it adds no members.
 */
package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.param.ParameterName;

public abstract class RendererFamily extends Section<Renderer> {

    protected RendererFamily(ParameterName owner) {
        super(owner);
    }

}
