package no.torteno.tools.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the one view made for a shared context, e.g. the GL panel of a scene, made when its
 * component is first asked for.
 */
public class PerContextCache<T extends View> {

    private final Supplier<T> factory;
    @Nullable
    private T view;

    public PerContextCache(Supplier<T> factory) {
        this.factory = factory;
    }

    /**
     * The view's component, made on the first call and the same on later ones.
     */
    public synchronized JComponent createComponent() {
        if (view == null) {
            view = factory.get();
        }
        return view.getComponent();
    }

    /**
     * Runs the action on the view if it has been made.
     */
    public void forEach(Consumer<View> action) {
        T current;
        synchronized (this) {
            current = view;
        }
        if (current != null) {
            action.accept(current);
        }
    }
}
