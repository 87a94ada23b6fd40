/*
 * Component listener that saves a window's geometry through WindowGeometry.saveGeometry each time
 * the window is resized or moved.
 */
package no.torteno.tools.ui;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.function.Consumer;

class WindowGeometryListener extends ComponentAdapter {

    final Window window;
    /**
     * A raw Consumer that receives the geometry string, which is why the callbacks suppress
     * unchecked warnings.
     */
    final Consumer consumer;

    WindowGeometryListener(Window window, Consumer consumer) {
        super();
        this.window = window;
        this.consumer = consumer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void componentResized(ComponentEvent e) {
        // Runs once for every resize event delivered, so the stored value follows each size the
        // window takes.
        WindowGeometry.saveGeometry(window, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void componentMoved(ComponentEvent e) {
        WindowGeometry.saveGeometry(window, consumer);
    }
}
