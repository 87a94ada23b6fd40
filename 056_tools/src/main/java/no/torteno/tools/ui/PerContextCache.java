package no.torteno.tools.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Makes a new view for each component asked for, e.g. one GL panel per window, and keeps them so
 * that all can be reached at once.
 */
public class PerContextCache<T extends View> {

    private final Supplier<T> factory;
    private final List<T> views = new CopyOnWriteArrayList<>();

    public PerContextCache(Supplier<T> factory) {
        this.factory = factory;
    }

    public JComponent createComponent() {
        T view = factory.get();
        views.add(view);
        return view.getComponent();
    }

    public void forEach(Consumer<View> action) {
        views.forEach(action);
    }
}
