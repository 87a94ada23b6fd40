package no.torteno.promus.lsss.holes;

import no.torteno.promus.lsss.c.a.render.BeamPanel;
import no.torteno.promus.lsss.c.a.render.ComponentNode;
import no.torteno.tools.render.scene.SceneNode;

/**
 * Renders the detected hole masks, shown only when hole surfaces are enabled.
 */
public final class HoleRenderer extends BeamPanel {
	public HoleRenderer(ComponentNode parent) {
		super(parent);
	}

	@Override
	public SceneNode getSelectedShape() {
		// Visibility is read again on each call, so a toggle of displayHoleSurface shows on the
		// next fetch.
		HoleParameters holePars = (HoleParameters) getModel().getOwner();

		view.setEnabled(holePars.displayHoleSurface.isTrue());
		return view;
	}
}
