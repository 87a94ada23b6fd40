/*
 * Tracks the cursor for the survey view and exposes a marker to its renderer. A change of cursor
 * position or depth triggers a refresh, which rebuilds the marker from the current ping and the
 * cursor model and then redraws. When any required input is missing, the marker is null and
 * nothing is drawn.
 */
package no.torteno.prombe.lsss.ping2;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.detection.bottom.BottomInfo;
import no.torteno.korona.data.util.projection.DepthMarker;
import no.torteno.lsss.app.CursorModel;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.labels.Label;
import no.torteno.tools.math.vector.Vec2;
import no.torteno.tools.signal.UpdateScheduler;

class MousePositionLayer extends PingViewBase {

    private final MousePositionRenderer renderer = new MousePositionRenderer(this);
    private final CursorModel settings = getOwner().getContext().getCursor();
    /**
     * Volatile, so a read from the renderer sees the latest assignment without locking.
     */
    private volatile @Nullable MousePositionData position;

    MousePositionLayer(SurveyLayer owner) {
        super(owner, new Label("MousePosition", "Mouse position"));
    }

    @Override
    Renderable getRenderer() {
        return renderer;
    }

    @Override
    protected void registerInputs(UpdateScheduler scheduler) {
        scheduler.schedule(asTask(this::refresh), settings.getPositionSignal(), settings.getDepthSignal());
    }

    @Override
    protected void update() {
        refresh();
    }

    @Override
    protected void reset() {
        position = null;
    }

    private void refresh() {
        position = computePosition();
        refreshView();
    }

    /**
     * Returns null when there is no current ping, the ping has no position, the cursor has no
     * geographic position, or the ping has no bottom.
     */
    private @Nullable MousePositionData computePosition() {
        PingData ping = getEngineContext().getCurrentPing().get();
        if (ping == null) {
            return null;
        }
        GeoPosition sourceFrame = ping.getPing().getPosition();
        if (sourceFrame == null) {
            return null;
        }
        GeoPosition targetFrame = settings.getGeoPosition().orElse(null);
        if (targetFrame == null) {
            return null;
        }
        BottomInfo pingSample = ping.getBottom();
        if (pingSample == null) {
            return null;
        }
        // The offset runs from the ping's position to the cursor's, placing the marker relative to
        // the ping.
        Vec2 position = new Vec2(GeoMath.offset(sourceFrame, targetFrame));
        DepthMarker bottomLimits = settings.getDepthMarker().orElse(null);
        // A missing depth marker becomes NaN rather than null, so the data object is still built.
        float bottomDepth = bottomLimits != null ? bottomLimits.getDepth() : Float.NaN;
        return new MousePositionData(position, pingSample.getDepth(), bottomDepth);
    }
    
    @Nullable
    MousePositionData updateVisibility() {
        return position;
    }

    
}
