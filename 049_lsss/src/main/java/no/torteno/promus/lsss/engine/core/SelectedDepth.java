package no.torteno.promus.lsss.engine.core;

import no.torteno.tools.event.ChangeSignal;

import org.jetbrains.annotations.Nullable;

/**
 * The selected depth map.
 */
public final class SelectedDepth {
    /**
     * The active depth map, or null if no selection is made.
     */
    @Nullable
    private DepthMap depth;
    /**
     * Listener for selection events.
     */
    private final ChangeSignal changed = new ChangeSignal();


    /**
     * Retrieve the currently selected depth map, or null if nothing is selected.
     *
     * @return The currently selected depth map
     */
    @Nullable
    public DepthMap getDepth() {
        // Null means no map is selected.
        return depth;
    }

    /**
     * Set the selected depth map and notify the listeners.
     *
     * @param depth The new selected depth map
     */
    public void setDepth(
            @Nullable final DepthMap depth) {
        // Fires on every call, even when the same map or null is set again.
        this.depth = depth;
        changed.fire();
    }

    /**
     * Keep track of selection changes to this instance.
     * <p>
     * This listener gets triggered whenever the selected depth map is set.
     *
     * @return The listener keeping track of changes
     */
    public ChangeSignal getChanged() {
        return changed;
    }
}
