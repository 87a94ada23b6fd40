/*
 * Turns mouse drags on the canvas component into pan calls on the owning canvas. A press records
 * the start point. Each drag pans from the last point to the current one, which then becomes the
 * last point. A release clears the point, so a drag with no recorded press only records where it
 * is.
 */
package no.torteno.omni.node;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.jspecify.annotations.Nullable;

public final class PanListener extends MouseAdapter {

    private final PingCanvas owner;

    @Nullable
    private Point lastPoint;

    public PanListener(PingCanvas owner) {
        this.owner = owner;
    }

    public void setListening(boolean listening) {
        JComponent component = owner.getComponent();

        if(listening) {
            component.addMouseListener(this);
            component.addMouseMotionListener(this);
        } else {
            component.removeMouseListener(this);
            component.removeMouseMotionListener(this);
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        lastPoint = event.getPoint();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        lastPoint = null;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        Point point = event.getPoint();

        if(lastPoint != null) {
            owner.pan(lastPoint, point);
        }

        lastPoint = point;
    }
}
