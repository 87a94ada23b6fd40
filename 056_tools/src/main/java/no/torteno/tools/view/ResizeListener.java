/*
 * Passes the canvas's graphics configuration and new width and height to each element, in list
 * order, whenever the canvas is resized.
 */
package no.torteno.tools.view;

import java.awt.GraphicsConfiguration;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {
    final ElementCanvas canvas;

    ResizeListener(ElementCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        for (Object element : canvas.elements) {
            // The raw canvas type yields Object elements; the Element2 bound on its type parameter
            // makes this cast hold.
            Element2 e2 = (Element2) element;
            final GraphicsConfiguration gc = canvas.getGraphicsConfiguration();
            e2.onResize(gc, canvas.getWidth(), canvas.getHeight());
        }
    }
}
