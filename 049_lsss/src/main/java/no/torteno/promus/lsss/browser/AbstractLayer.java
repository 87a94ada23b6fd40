/*
 * Tracks a depth extent for a rendered layer and tells listeners and the scene node when it
 * changes. registerListener picks the grow parameters to follow: the current school's, or the
 * summary pane's when there is no school. It picks them again whenever the cursor selection, the
 * school set or the pane selection changes. setSelection moves the parameter listeners to the new
 * parameters and calls refresh, which recomputes the extent and fires events and invalidates the
 * renderer only on a real change.
 */
package no.torteno.promus.lsss.browser;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.browser.summary.SummaryPane;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.render.scene.GroupNode;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractLayer {
    private final PromusEngine engine;
    private final GroupNode renderer = new GroupNode();
    private final ChangeSignal events = new ChangeSignal();

    /**
     * Package-visible so other classes in the package can read it; BoundsRenderer draws nothing
     * while it is null.
     */
    @Nullable GrowParameters selection;
    FloatInterval extent = FloatInterval.ALL;

    /**
     * Kept in a field so removeListener gets the same instance that addListener got; evaluating
     * this::refresh again could give a different object.
     */
    private final Runnable listener = this::refresh;

    AbstractLayer(PromusEngine engine) {
        this.engine = engine;
    }

    public void registerListener(ListenerRegistry bus, SummaryPane pane) {
        Runnable setup = () -> {
            School currentSchool = engine.getSchools().getCurrentSchool();
            setSelection(currentSchool != null ? currentSchool.getGrowParameters() : pane.getGrowParameters());
        };
        bus.register(setup,
            engine.getCursor().getSelected(),
            engine.getSchools().getSchoolsChanged(),
            (EventSource) pane.getSelectionEvent());
        // Run once now so the layer starts from the present selection instead of waiting for the
        // first event.
        setup.run();
    }

    public GroupNode getRenderer() {
        return renderer;
    }

    public ChangeSignal getEvents() {
        return events;
    }

    private void refresh() {
        FloatInterval newExtent = computeExtent();

        // An unchanged extent fires no event and causes no redraw.
        if (extent.equals(newExtent)) {
            return;
        }

        // Extent has changed, must propagate this information
        extent = newExtent;
        events.fire();
        renderer.invalidate();
    }

    private FloatInterval computeExtent() {
        if (selection == null) {
            // All of space
            return FloatInterval.ALL;
        }
        // An explicit limit wins over the per-key range; with no selected key the extent falls
        // back to all depths.
        if (selection.useMaxDepthLimits.isTrue()) {
            // A depth limit is given explicitly
            return selection.depth.toRange();
        }

        // Otherwise use the depth range registered for the selected key
        PingIndex key = engine.getCursor().getCurrentValue();
        if (key == null) {
            return FloatInterval.ALL;
        }

        return engine.getDepthEngine().getDepthLimits().rangeAt(key);
    }

    private void setSelection(@Nullable GrowParameters now) {
        // Follow changes of the depth parameters of the current selection
        if (selection != null) {
            selection.useMaxDepthLimits.changes().removeListener(listener);
            selection.depth.changes().removeListener(listener);
        }
        selection = now;
        if (selection != null) {
            selection.useMaxDepthLimits.changes().addListener(listener);
            selection.depth.changes().addListener(listener);
        }

        refresh();
    }
}
