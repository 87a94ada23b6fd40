package no.torteno.prombe.lsss.gui.layer.painters;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.view.echogram.layer.painters.EchogramDataPainter;
import no.torteno.prombe.lsss.PrombeApp;

/**
 * Generic echogram painter fed with the echogram of the engine's session.
 */
public final class DataPainter extends EchogramDataPainter {

	public DataPainter(PrombeApp promBe, OverlayContext context, AbstractLayer layer) {
		super(promBe, context, layer.getEchogramView(), promBe.getEngine().getSession().getLayer());
	}
	
}
