package no.torteno.promus.lsss.engine.core;

import no.torteno.tools.observing.ChangeNotifier;

import org.jspecify.annotations.Nullable;

/**
 * Selection holder.
 *
 */
public final class SelectionHolder {

    /**
     * null means that no sample is selected.
     */
    private @Nullable Sample selected;
    private final ChangeNotifier changes;

    /**
     * Creates new selection holder.
     */
    public SelectionHolder() {
        this.changes = new ChangeNotifier();
    }

    /**
     * Gets selected sample.
     *
     * @return selected sample
     */
    public @Nullable Sample getSelected() {
        return selected;
    }

    /**
     * Sets selected sample.
     *
     * @param selected selected sample
     */
    public void setSelected(@Nullable Sample selected) {
        // There is no equality check, so listeners are notified on every call, even when the same
        // sample or null is set again.
        this.selected = selected;
        changes.fire();
    }

    /**
     * Gets change notifier.
     * Notified when selected sample is changed.
     *
     * @return change notifier
     */
    public ChangeNotifier getChanges() {
        return changes;
    }

}
