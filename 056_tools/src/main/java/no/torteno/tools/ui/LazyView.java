package no.torteno.tools.ui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.tools.progress.DebouncedTask;

import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for GUI components that are created only when first used.
 * If the component is never used, then it is never created.
 */
public class LazyView<T extends View> {
    private final Supplier<T> factory;
    @Nullable private T view;

    /**
     * @param factory a method for creating this component; called on the EDT.
     */
    public LazyView(Supplier<T> factory) {
        this.factory = factory;
    }

    /** Return an instance of the component, creating it if it has not already been created. */
    public T get() {
        // The view field is unsynchronized, so creation and reads belong on the EDT.
        assert SwingUtilities.isEventDispatchThread() : Thread.currentThread();
        T view = this.view;
        if (view == null) {
            view = factory.get();
            // A null from the factory is rejected, so isCreated stays reliable.
            if (view == null) {
                throw new IllegalStateException("view is null");
            }
            this.view = view;
        }
        return view;
    }

    /** Returns true if the component has already been created, false otherwise. */
    public boolean isCreated() {
        return view != null;
    }

    /**
     * Remove the object created by the factory, and mark the view as unused.
     * The reset itself is asynchronous, and resets the member variable on the EDT.
     */
    public void reset() {
        // Deferred to the EDT: tasks already queued before this still see the old view, and a
        // later get() creates a new one.
        SwingUtilities.invokeLater(() -> {
            view = null;
        });
    }

    public JComponent getComponent() {
        return get().getComponent();
    }

    /** Perform a given operation on the component later, but only if it already exists. */
    public void accessLater(Consumer<T> operation) {
        SwingUtilities.invokeLater(() -> accessIfCreated(operation));
    }

    /** Register an operation on the component, if it exists, with the given owner object. */
    public void accessWhile(Object lifetime, Consumer<T> operation) {
        // Runs on each lifetime event, but never creates the view.
        Lifetimes.bind(lifetime, () -> accessIfCreated(operation));
    }

    /**
     * Wrap an operation on the component, if it exists, in a task.
     *
     * @return the task that performs the operation.
     */
    public DebouncedTask accessAsync(Consumer<T> operation) {
        return EdtWrappers.runDeferred(() -> accessIfCreated(operation));
    }

    /** Perform a given operation on the component now, but only if it already exists. */
    public void ifCreated(Consumer<T> operation) {
        accessIfCreated(operation);
    }

    /**
     * Shared by the access methods; does nothing while the view does not exist.
     */
    private void accessIfCreated(Consumer<T> operation) {
        T current = view;
        if (current != null) {
            operation.accept(current);
        }
    }

    /** Access or create the view on the EDT, running a given operation on it there. */
    public void accessCreating(Consumer<T> operation) {
        // Unlike the other access methods, this creates the view if needed.
        SwingUtilities.invokeLater(() -> {
            operation.accept(get());
        });
    }
}
