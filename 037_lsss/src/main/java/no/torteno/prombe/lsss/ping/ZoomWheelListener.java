/*
 * Mouse wheel handler for the ping tool panel: with no modifiers, a wheel turn zooms both canvas
 * axes around the world point under the cursor, and with Shift alone it scrolls the tool by the
 * rotation count.
 */
package no.torteno.prombe.lsss.ping;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

import no.torteno.tools.graphics.canvas.Bounds;
import no.torteno.tools.graphics.canvas.CanvasView;

class ZoomWheelListener extends MouseAdapter {

    final PingToolPanel view;

    ZoomWheelListener(PingToolPanel view) {
        this.view = view;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Rotation -1 gives factor 1.1 and rotation 1 gives about 0.909; any modifier mix other
        // than none or Shift alone is ignored.
        if (e.getModifiersEx() == 0) {

            CanvasView g = view.tool.getCanvas();
            Point2D real = g.toWorld(e.getPoint());

            // Current canvas bounds
            Bounds r = g.getBounds();

            // Zoom factor for the wheel rotation
            float factor = (float) Math.pow(1.1, -e.getWheelRotation());

            // Apply the zoom
            g.setBounds(
                    r.getXRange().zoom(factor, (float) real.getX()),
                    r.getYRange().zoom(factor, (float) real.getY()));
        } else if (e.getModifiersEx() == InputEvent.SHIFT_DOWN_MASK) {
            view.tool.scroll(e.getWheelRotation());
        }
    }

}
