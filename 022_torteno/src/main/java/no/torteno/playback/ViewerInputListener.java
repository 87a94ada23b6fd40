/*
 * Maps keys and the mouse wheel on the viewer to playback and view actions. Left and right step
 * one frame, up and down start play, Home calls the vertical view's notifySelection, and R and B
 * toggle the ring and spoke grid layers.
 */
package no.torteno.playback;

import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;

import no.torteno.omni.node.RingGridLayer;
import no.torteno.omni.node.SpokeGridLayer;
import no.torteno.profos.model.Direction;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.ui.InputAdapter;

final class ViewerInputListener extends InputAdapter {

	private final PlaybackPanel view;
	private final VerticalView controls;

	ViewerInputListener(PlaybackPanel view, VerticalView controls) {
		this.view = view;
		this.controls = controls;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Any held modifier skips every hotkey, so for example Ctrl+R does not toggle the ring
		// grid.
		if (e.getModifiersEx() != 0) {
			return;
		}
		// Hotkeys without modifiers
		switch (e.getKeyCode()) {
			case KeyEvent.VK_HOME:
				controls.notifySelection();
				break;
			case KeyEvent.VK_LEFT:
				view.stepOnce(Direction.BACKWARD);
				break;
			case KeyEvent.VK_DOWN:
				view.requestPlay(PlayMode.PLAY_BACKWARD);
				break;
			case KeyEvent.VK_UP:
				view.requestPlay(PlayMode.PLAY_FORWARD);
				break;
			case KeyEvent.VK_RIGHT:
				view.stepOnce(Direction.FORWARD);
				break;
			case KeyEvent.VK_R:
				controls.getLayer(RingGridLayer.class).toggle();
				break;
			case KeyEvent.VK_B:
				controls.getLayer(SpokeGridLayer.class).toggle();
				break;
			default:
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (e.isShiftDown()) {
			view.stepFrames(e.getWheelRotation());
		} else {
			// Each wheel notch multiplies the zoom by 1.1 or its inverse around the cursor point:
			// rotation 2 gives 1.21, and -1 gives about 0.909.
			float zoom = (float) Math.pow(1.1, e.getWheelRotation());
			controls.zoom(e.getPoint(), zoom);
		}
	}

}
