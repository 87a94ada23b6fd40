/*
 * Routes Swing mouse, wheel and key events from the ping canvas to a PingView and a
 * RotatorInputHandler. Press, release and drag go straight to the handler, while a non-right click
 * picks a world point through the view and asks it to look there. Keys go to the handler first;
 * only keys it leaves unhandled, and only with no modifiers held, reset, scroll or reorient the
 * view.
 */
package no.torteno.promus.ping;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

import no.torteno.tools.gl.RotatorInputHandler;
import no.torteno.tools.math.geometry.Vec3;

final class PingInputListener implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

	// Objects coupled to the listener

	private final RotatorInputHandler handler;

	final PingView view;

	PingInputListener(PingView view, RotatorInputHandler handler) {
		this.view = view;
		this.handler = handler;
	}

	// Overridden parts of interfaces

	@Override
	public void mouseClicked(MouseEvent me) {
		// Right clicks are ignored, so only other buttons pick a point.
		if (SwingUtilities.isRightMouseButton(me)) return;
		final Vec3 worldSpace = view.screenToWorld(me.getPoint());
		// A pick result equal to (-1, -1, -1) makes the click do nothing.
		if (worldSpace.equals(new Vec3(-1, -1, -1))) return;
		view.rotateBy(worldSpace);
	}

	@Override
	public void mousePressed(final MouseEvent me) {
		handler.mousePressed(me);
	}

	@Override
	public void mouseReleased(final MouseEvent me) {
		handler.mouseReleased(me);
	}
	
	@Override
	public void mouseEntered(final MouseEvent me) {
		// Focus is taken on entry so key presses reach keyPressed without a prior click.
		view.canvas.getComponent().requestFocusInWindow();
	}
	
	@Override
	public void mouseExited(final MouseEvent me) {
	}

	@Override
	public void mouseDragged(final MouseEvent me) {
		handler.mouseDragged(me);
	}

	@Override
	public void mouseMoved(final MouseEvent me) {
	}

	@Override
	public void keyTyped(final KeyEvent ke) {
	}

	@Override
	public void keyPressed(final KeyEvent ke) {
		// The rotator handler gets first chance at every key.
		if (handler.handleKey(ke)) {
			return; // was handled by generic rotator, no need to do more
		}
		switch (ke.getKeyCode()) {
			case KeyEvent.VK_HOME:
				// getModifiersEx() must be exactly 0, so any held modifier key or mouse button
				// makes the key do nothing here.
				if (ke.getModifiersEx() == 0) view.reset();
				break;
			case KeyEvent.VK_UP:
				if (ke.getModifiersEx() == 0) {
					// Up scrolls by -1 and Down by +1, the same signs the wheel produces.
					view.renderer.scroll(-1);
					view.changeEvent.fire();
					view.canvas.repaint();
				}
				break;
			case KeyEvent.VK_DOWN:
				if (ke.getModifiersEx() == 0) {
					view.renderer.scroll(1);
					view.changeEvent.fire();
					view.canvas.repaint();
				}
				break;
			case KeyEvent.VK_X:
				if (ke.getModifiersEx() == 0) {
					// X, Y and Z select ALONG, ATHWART and HORIZONTAL.
					view.setOrientation(Orientation.ALONG);
					view.changeEvent.fire();
				}
				break;
			case KeyEvent.VK_Y:
				if (ke.getModifiersEx() == 0) {
					view.setOrientation(Orientation.ATHWART);
					view.changeEvent.fire();
				}
				break;
			case KeyEvent.VK_Z:
				if (ke.getModifiersEx() == 0) {
					view.setOrientation(Orientation.HORIZONTAL);
					view.changeEvent.fire();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void keyReleased(final KeyEvent ke) {
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		// Wheel rotation is passed on as is: one notch towards the user gives +1, the same as the
		// Down key.
		view.renderer.scroll(mwe.getWheelRotation());
		view.changeEvent.fire();
		view.canvas.repaint();
	}
}
