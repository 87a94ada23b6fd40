/*
 * Reports the pointer position to a HoverTarget: a present point on enter, move and drag, and
 * empty on exit. Move and drag events arrive only if the adapter is also registered as a motion
 * listener.
 */
package no.torteno.tools.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import no.torteno.tools.progress.HoverTarget;

class HoverAdapter extends MouseAdapter {
	final HoverTarget target;

	HoverAdapter(HoverTarget target) {
		this.target = target;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		target.setHoverPoint(Optional.of(e.getPoint()));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		target.setHoverPoint(Optional.empty());
	}

	/**
	 * Drags are tracked as well, because moves are not reported while a mouse button is held.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		target.setHoverPoint(Optional.of(e.getPoint()));
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		target.setHoverPoint(Optional.of(e.getPoint()));
	}
}
