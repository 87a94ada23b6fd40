/*
 * Computes where the shared workspace cursor falls in this plot, for MousePositionRenderer to
 * draw. updatePosition runs on view-state, mouse-tracker and workspace cursor changes.
 * computePosition projects the cursor's geographic position through the sonar and ping-attitude
 * transform into the reference beam's local frame, scales it into plot units, and derives a height
 * value from the cursor depth. The result is null when the mouse is tracked over this view without
 * cursor sync, or when the ping, the cursor position or the reference beam is missing.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.tools.property.PropertyKey;

import org.jetbrains.annotations.Nullable;

/** Хранение и расчёт линии позиции мыши. */
class MousePositionOverlay extends OverlayBase {
    private final MousePositionRenderer renderer;
    private final no.torteno.lsss.app.Workspace positionSettings;

    @Nullable
    private volatile MousePosition position;

    MousePositionOverlay(PlotView host) {
        super(host, new PropertyKey("MousePosition", "Mouse position")); // NON-NLS
        this.renderer = new MousePositionRenderer(this);
        this.positionSettings = getHost().getContext().getWorkspace();
    }

    @Override
    no.torteno.tools.gl.scene.Renderer getRenderer() { return renderer; }

    @Override
    protected void configure(no.torteno.tools.binding.Binder binder) {
        binder.bindAll(
                asListener(this::updatePosition),
                getHost().getStateObservable(),
                getHost().getMouseTracker().getObservable(),
                positionSettings.getCursorPositionObservable(),
                positionSettings.getCursorDepthObservable(),
                positionSettings.getCursorSyncObservable()
        );
        // Computed once straight away, so a cursor that is already set shows before any change
        // fires.
        updatePosition();
    }

    @Override
    protected void onReset() {
        position = null;
    }

    private void updatePosition() {
        position = computePosition();
        requestRedraw();
    }

    @Nullable
    private MousePosition computePosition() {
        // While the mouse tracker has a position in this view, the shared cursor is shown only
        // when cursor sync is on.
        if (getHost().getMouseTracker().getPosition().isPresent() && !positionSettings.isCursorSynced()) {
            return null;
        }

        ViewState state = getHost().getState();

        no.torteno.korona.data.ping.Ping data = state.ping;
        if (data == null) {
            return null;
        }

        no.torteno.tools.geo.GeoPosition channel = positionSettings.getCursorPosition().orElse(null);
        if (channel == null) {
            return null;
        }

        no.torteno.korona.data.ping.model.beam.Beam geometry = data.getReferenceBeam();
        if (geometry == null) {
            return null;
        }

        no.torteno.prombe.lsss.engine.transform.BeamTransform transform =
                new no.torteno.prombe.lsss.engine.transform.BeamTransform(
                        getSession().getSonar(),
                        data.getNavigation()
                                .getAttitude()
                );

        // The geographic position is projected at height 0 and then moved by this ping's
        // transform.
        no.torteno.tools.math.geometry.Vector3 rawPoint = transform.getMapper()
                .project(channel, 0.0f);

        no.torteno.tools.math.geometry.Vector3 processedPoint = transform.getMapper()
                .getPingTransform(data)
                .transformPoint(rawPoint);

        no.torteno.tools.math.geometry.Vector3 localPoint =
                no.torteno.prombe.lsss.engine.transform.BeamTransform.forBeam(geometry).toLocal(processedPoint);

        // The local x and z values are divided by halfExtent. For example, local x 5 with
        // halfExtent 10 gives 0.5.
        float plotX = localPoint.getX() / state.scale.getHalfExtent();
        float plotY = localPoint.getZ() / state.scale.getHalfExtent();

        no.torteno.korona.data.util.position.DepthPosition mouseInfo = positionSettings.getCursorDepth()
                .orElse(null);
        // A missing depth gives NaN, and that NaN carries through into plotTe.
        float mouseR = mouseInfo != null ? mouseInfo.getDepth() : Float.NaN;
        // For example, depth 30, transducer depth 5 and halfExtent 50 give -(25) / 50 + 1 = 0.5.
        float plotTe = -(mouseR - geometry.getTransducerDepth()) / state.scale.getHalfExtent() + 1.0f;

        return new MousePosition(plotX, plotTe, plotY);
    }

    @Nullable
    MousePosition getPosition() {
        return position;
    }
}
