/*
 * Forwards every mouse, wheel and key event from an ElementCanvas to the canvas's current element,
 * the one picked as under the pointer, except popup triggers, which open the canvas popup instead.
 * Pointer motion also keeps the canvas's mouse location up to date, but only plain moves re-pick
 * the current element, so a drag keeps going to the element it started on.
 */
package no.torteno.tools.view;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.event.MouseInputListener;

class CanvasInputHandler implements KeyListener, MouseWheelListener, MouseInputListener {
    final ElementCanvas canvas;

    CanvasInputHandler(ElementCanvas canvas) {
        this.canvas = canvas;
    }

    public void mouseClicked(MouseEvent e) {
        canvas.current.onMouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        // Both press and release are checked for the popup trigger because platforms differ on
        // which of the two carries it.
        if (e.isPopupTrigger()) {
            canvas.showPopup(e.getPoint());
        } else {
            canvas.current.onMousePressed(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            canvas.showPopup(e.getPoint());
        } else {
            canvas.current.onMouseReleased(e);
        }
    }

    public void mouseEntered(MouseEvent e) {
        canvas.mouseLocation = e.getPoint();
        // Taking focus on entry lets key events reach the current element while the pointer is
        // over the canvas; exiting makes the canvas unfocusable again.
        canvas.setFocusable(true);
        canvas.requestFocusInWindow();
        canvas.current.onMouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        canvas.mouseLocation = null;
        canvas.setFocusable(false);
        canvas.current.onMouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        canvas.mouseLocation = e.getPoint();
        canvas.current.onMouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        canvas.mouseLocation = e.getPoint();
        canvas.updateCursor();
        canvas.current.onMouseMoved(e);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        canvas.current.onMouseWheel(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        canvas.current.onKeyTyped(e);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        canvas.current.onKeyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        canvas.current.onKeyReleased(e);
    }
}
