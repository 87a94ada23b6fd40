package no.torteno.promus.lsss.grow;

import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.color.Colormap;
import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.Renderer;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the value buffer and the selected school, and passes itself to the
 * detail panels of the school's pages when either of them changes.
 */
public final class GrowthTracker {

    private final DepthCursor cursor;
    private final ColorScale colorScale;
    /**
     * Fixed size of 1024 entries. Callers get this same array, which initBuffer refills in place.
     */
    private final int[] valueBuffer = new int[1024];
    /**
     * The current school. Can be null if none has been proposed.
     */
    @Nullable
    private School selectedSchool;
    private boolean initializing;
    /**
     * Set while the pages are refreshed after a different school has been
     * selected.
     */
    private boolean changed;

    public GrowthTracker(DepthCursor cursor, ColorScale colorScale) {
        this.cursor = cursor;
        this.colorScale = colorScale;
        // Any change to the colour scale refills the buffer and refreshes the detail panels.
        this.colorScale.changes().addListener(this::initBuffer);
        initBuffer();
    }

    /**
     * Set the currently selected school, and use it to refresh all
     * pings within in.
     */
    public void setSchool(School school) {
        // school must not be null. With no school selected yet, any school counts as a change.
        if (!school.equals(selectedSchool)) {
            changed = true;
        }
        selectedSchool = school;
        refreshPings();
        // changed is true only while refreshPings runs for a different school.
        changed = false;
    }

    public boolean hasChanged() {
        return changed;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public int[] getValueBuffer() {
        return valueBuffer;
    }

    public ColorScale getColorScale() {
        return colorScale;
    }

    private void initBuffer() {
        // The buffer is only filled when the scale has a colormap; it spans the scale's range from its low end.
        if (colorScale.getColorMap() instanceof Colormap colorMap) {
            colorMap.fill(valueBuffer, false);
            // Lets panels tell a refresh caused by a new buffer from one caused by a new school.
            // In the constructor no school is set yet, so the refresh does nothing.
            initializing = true;
            refreshPings();
            initializing = false;
        }
    }

    /**
     * Pass this tracker to the detail panels of the pages for the current
     * ping and of the school's pages for all pings.
     */
    private void refreshPings() {
        // Nothing is refreshed until both a school and a current ping exist.
        if (selectedSchool == null) {
            return;
        }
        Ping pingData = cursor.getCurrent();
        if (pingData == null) {
            return;
        }
        // The per-ping pages are only refreshed when the school has an entry for the current ping.
        // The all-ping pages always are.
        NtDatePings curr = selectedSchool.getEntryFor(pingData.getPingIndex());
        if (curr != null) {
            for (DataItem item : curr.getPages()) {
                item.createDetailPanel().update(this);
            }
        }
        for (Renderer renderer : selectedSchool.getDataSource().getPages()) {
            renderer.createDetailPanel().update(this);
        }
    }

}
