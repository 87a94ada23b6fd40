/*
 * Routes Swing input on the ping canvas to a PingView and a DragInteractor. Presses, releases and
 * drags go straight to the interactor, and left clicks recenter the view on the picked sample. The
 * wheel and the arrow keys step the shader's slice. Keys go to the interactor first; only keys it
 * does not handle reach the view, which then changes slice, resets, or switches between the
 * horizontal, along and athwart modes. Each slice or mode change fires the view's pickState
 * notifier, so its listeners see the new state.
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

import no.torteno.tools.gl.DragInteractor;
import no.torteno.tools.math.geometry.Vector3;

class PingListener implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

    private final DragInteractor interactor;
    final PingView view;

    PingListener(PingView view, DragInteractor interactor) {
        this.view = view;
        this.interactor = interactor;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Right clicks are ignored, so they never move the center.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Vector3 pickPoint = view.pickPoint(e.getPoint());
        // (-1, -1, -1) is the point this method treats as "nothing hit"; any other picked point
        // becomes the new center.
        if (pickPoint.equals(new Vector3(-1, -1, -1))) {
            //No sample was picked, keep existing position 
        } else {
            view.setCenter(pickPoint);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        interactor.mousePressed(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        interactor.mouseReleased(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Taking focus when the pointer enters lets key presses reach keyPressed without a click
        // first.
        view.canvas.getComponent().requestFocusInWindow();
    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mouseDragged(MouseEvent e) {
        interactor.mouseDragged(e);

    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // The notch count is passed on as it is, so one notch toward the user steps +1 like the
        // down arrow, and a two-notch turn steps 2.
        view.shader.stepSlice(e.getWheelRotation());
        view.pickState.fireChanged();
        view.canvas.repaint();
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The drag interactor sees every key first; if it handles the key, the slice and mode keys
        // below are skipped.
        if (interactor.handleKey(e)) {
            return;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                // getModifiersEx is zero only when no modifier key or mouse button is held, so
                // Shift+Up or Ctrl+Z does nothing here.
                if (e.getModifiersEx() == 0) {
                    view.shader.stepSlice(-1);
                    view.pickState.fireChanged();
                    view.canvas.repaint();
                }
                break;
            case KeyEvent.VK_DOWN:
                if (e.getModifiersEx() == 0) {
                    view.shader.stepSlice(+1);
                    view.pickState.fireChanged();
                    view.canvas.repaint();
                }
                break;
            case KeyEvent.VK_HOME:
                if (e.getModifiersEx() == 0) {
                    // reset also re-applies the current mode, and that fires pickState.
                    view.reset();
                }
                break;
            case KeyEvent.VK_Z:
                if (e.getModifiersEx() == 0) {
                    // Z, X and Y select the horizontal, along and athwart views.
                    view.setMode(PingMode.HORIZONTAL);
                    view.pickState.fireChanged();
                }
                break;
            case KeyEvent.VK_X:
                if (e.getModifiersEx() == 0) {
                    view.setMode(PingMode.ALONG);
                    view.pickState.fireChanged();
                }
                break;
            case KeyEvent.VK_Y:
                if (e.getModifiersEx() == 0) {
                    view.setMode(PingMode.ATHWART);
                    view.pickState.fireChanged();
                }
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {

    }

}
