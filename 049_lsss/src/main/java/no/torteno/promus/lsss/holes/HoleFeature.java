/*
 * Family node named Holes that reports itself inactive and builds a new HoleSummary for itself
 * each time getItem or getExtraParameters is called.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.Renderer;
import no.torteno.promus.lsss.c.a.render.RendererFamily;
import no.torteno.tools.param.ParameterName;

/**
 * Holes feature node.
 */
public final class HoleFeature extends RendererFamily {

	public HoleFeature() {
		super(new ParameterName("Holes"));
	}

	@Override
	public boolean isActive() {
		return false;
	}

	public Renderer getExtraParameters() {
		return new HoleSummary(this);
	}

	@Override
	public Renderer getItem() {
		return getExtraParameters();
	}
}
