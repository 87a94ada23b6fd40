/*
 * Scene layer that draws nothing; each GL draw pass copies the viewer's visible range into the
 * info panel's scale bar.
 */
package no.torteno.promus.lsss.display.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.gl.GLRenderable;

class ScaleRefreshLayer extends GLRenderable {

	final InfoPanel infoPanel;

	final OverlayHost host;

	ScaleRefreshLayer(InfoPanel infoPanel, OverlayHost host) {
		this.infoPanel = infoPanel;
		this.host = host;
	}

	@Override
	protected void draw(GL2 gl) {
		infoPanel.scaleBar.setRange(host.getViewer().getVisibleRange());
	}
}
