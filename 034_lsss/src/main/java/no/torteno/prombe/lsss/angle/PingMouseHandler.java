/*
 * Turns mouse wheel events over a ping panel into camera zoom or ping selection.
 */
package no.torteno.prombe.lsss.angle;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.render.scene.ViewBounds;

class PingMouseHandler extends MouseAdapter {

    /**
     * The panel whose owner supplies both the camera and the ping selection.
     */
    final PingPanel view;

    PingMouseHandler(PingPanel view) {
        this.view = view;
    }

    /**
     * Extended modifiers also include mouse-button masks, so a wheel turned while a button is held
     * matches neither branch and is ignored.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A plain wheel zooms. The wheel with only Shift held scrolls. Any other modifier
        // combination is ignored.
        if (e.getModifiersEx() == 0) {

            // The camera is read again on each event, so the zoom applies to whatever view the
            // owner shows at that moment.
            OrthoCamera g = view.owner.getProjection();
            // The cursor's world point anchors the zoom. The factor is 1.1 to the minus rotation,
            // so +1 gives about 0.909 and -1 gives 1.1.
            Point2D real = g.screenToWorld(e.getPoint());

            // Current canvas bounds
            ViewBounds r = g.getView();

            // Zoom factor for the wheel rotation
            float factor = (float) Math.pow(1.1, -e.getWheelRotation());

            // Apply the zoom: the bounds shrink by the factor around the cursor's point
            g.setView(
                    r.xRange().scaleAround(1 / factor, (float) real.getX()),
                    r.yRange().scaleAround(1 / factor, (float) real.getY()));
        } else if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
            // The signed rotation is passed to selectPing unchanged, so the number of notches and
            // their direction decide the step.
            view.owner.selectPing(e.getWheelRotation());
        }
    }

}
