/*
 * A LazyView built from a factory, adding a createComponent that returns the view's component and
 * a forEach that passes the view to an action through accessLater.
 */
package no.torteno.tools.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * The {@link LazyView} of a shared context, e.g. the GL panel of a scene.
 */
public class PerContextCache<T extends View> extends LazyView<T> {

    public PerContextCache(Supplier<T> factory) {
        super(factory);
    }

    public JComponent createComponent() {
        return getComponent();
    }

    /**
     * Runs the action on the view later, on the event thread, if it has been made.
     */
    public void forEach(Consumer<View> action) {
        accessLater(action::accept);
    }
}
