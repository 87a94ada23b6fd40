/*
 * Holds the user settings for hole detection, a surface display flag and a minimum relative hole
 * size in percent, together with the DepthEngine whose depth limits HoleDetector passes to its
 * propagator. Each getItem call creates a new HoleDetector owned by this object, and the detector
 * and HoleRenderer cast their owner back to read these settings.
 */
package no.torteno.promus.lsss.holes;

import java.util.List;

import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DataItemFamily;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;

/**
 * Represents the implicit parameters for the hole detection algorithm
 */
public final class HoleParameters extends DataItemFamily {
	public final BooleanParameter displayHoleSurface = new BooleanParameter(
		new ParameterName("DisplayHoleSurface",
			"Show surface of hole"), true);
	/**
	 * Compared in HoleDetector, with strict greater-than, against the hole's share of the total
	 * ping volume in percent.
	 */
	public final FloatParameter minHoleSize = new FloatParameter(
		new ParameterName("MinHoleSize", "Min hole size"),
		1.00f, Unit.PERCENT, "Minimum size of hole wrt school");

	private final DepthEngine engine;

	public HoleParameters(DepthEngine engine) {
		super(new ParameterName("Holes"));
		this.engine = engine;

		// Mark wether info should be shown on holes
		displayHoleSurface.getListeners().add(getCache());
	}

	@Override
	public List<? extends Parameter<?>> getParameters() {
		return List.of(displayHoleSurface, minHoleSize);
	}

	@Override
	protected List<? extends Parameter<?>> getHiddenChildren() {
		return List.of(displayHoleSurface);
	}

	@Override
	public boolean isActive() {
		return false;
	}

	public DataItem getExtraParameters() {
		return new HoleDetector(this);
	}

	DepthEngine getEngine() {
		return engine;
	}

	@Override
	public DataItem getItem() {
		return getExtraParameters();
	}
}
