/*
 * Draws the survey track around the current ping as a line strip. A change of current ping or line
 * length rebuilds the points. Every ping in a window stepping the line length before and after the
 * current ping is projected through a projector anchored at the current ping's position, then the
 * view is redrawn. With no current ping, the line is cleared.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.List;
import java.util.stream.Collectors;

import no.torteno.korona.data.index.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Rounding;
import no.torteno.korona.data.util.projection.PingProjector;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.tools.graphics.LineStrip;
import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.labels.Label;
import no.torteno.tools.math.vector.Vec3;
import no.torteno.tools.signal.UpdateScheduler;

class SurveyLineLayer extends PingViewBase {

    /**
     * Serves both as the stored point list and as the layer's renderer.
     */
    private final LineStrip lineRenderer = new LineStrip();

    SurveyLineLayer(SurveyLayer owner) {
        super(owner, new Label("SurveyLine", "Survey line"));
    }

    @Override
    Renderable getRenderer() {
        return lineRenderer;
    }

    @Override
    protected void registerInputs(UpdateScheduler scheduler) {
        scheduler.schedule(asTask(this::updateVisibility),
                getEngineContext().getCurrentPing().getSignal(),
                getOwner().lineLengthParameter.getSignal());
    }

    @Override
    protected void update() {
        updateVisibility();
    }

    @Override
    protected void reset() {
        lineRenderer.clear();
    }

    private void updateVisibility() {
        PingData ping = getEngineContext().getCurrentPing().get();
        if (ping == null) {
            lineRenderer.clear();
        } else {
            lineRenderer.setPoints(projectLine(ping.getPing()));
        }
        refreshView();
    }

    private List<Vec3> projectLine(Ping ping) {
        PingProjector projector = new Transform(getEngineContext().getGeometry(), ping.getPosition()).getProvider();
        PingIndex converter = getEngineContext().getGeometry().getPingIndex();
        int halfWidth = getOwner().lineLengthParameter.getValue();
        // Stepping is relative to the current ping, halfWidth each way, rounding to the nearest
        // existing ping.
        PingRange window = PingRange.of(
                converter.step(ping, -halfWidth, Rounding.NEAREST),
                converter.step(ping, halfWidth, Rounding.NEAREST));
        // Points keep the ping order of the window stream, which sets the order in which the strip
        // joins them; each uses 0 as the projection's second argument.
        return converter.stream(window)
                .map(pt -> projector.project(pt, 0))
                .collect(Collectors.toList());
    }
}
