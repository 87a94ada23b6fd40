/*
 * Draws a line marker for every school held by the engine's growth session whose shape can be
 * placed in the view. The thickness is set by the user through the layer's single parameter.
 * Repaints follow view changes, the session's school, selection, highlight and colour events,
 * thickness edits, and status changes that report progress 100. While the browser state is busy,
 * nothing is drawn. SchoolMarkerPainter reads thickness and markerSource from this layer at paint
 * time.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Shape;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.promus.lsss.browser.layer.LineMarker;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.FloatInterval;

public final class SchoolMarkerLayer extends BasePhantomOverlay {

    /**
     * Defaults to one pixel; the validator rejects values below zero.
     */
    final IntParameter thickness = new IntParameter(
            new ParameterName("LineThickness", "Line thickness"),
            1, Unit.PIXELS, Validators.atLeast(0),
            "Thickness of PROMUS school markers"
    );

    final GrowthSession markerSource;

    public SchoolMarkerLayer(PromusPlugin plugin, OverlayContext<?> context, PhantomEchogram parent) {
        super(context, parent);
        markerSource = plugin.getEngine().getSchools();
        thickness.addListener(_ -> getRepaint().run());
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(thickness);
    }

    @Override
    protected void registerListeners(ListenerRegistry dependencies) {
        dependencies.register(getRepaint(),
                getView().getChanges(),
                markerSource.getSchoolsChanged(),
                markerSource.getSelectionChanged(),
                markerSource.getHighlightChanged(),
                markerSource.getColorsChanged()
        );
        // This listener sits outside the registry and repaints only when a status change reaches
        // progress 100, not at intermediate progress values.
        markerSource.getStatusChanges().addListener((StatusChange change) -> {
            if (change.progress() == 100) {
                getRepaint().run();
            }
        });
    }

    @Override
    protected Painter createPainter() {
        if (getBrowser().getState().isBusy()) {
            return EMPTY_PAINTER;
        }
        var schools = markerSource.getSchools();
        var markers = schools.stream().map(school -> {
            PingRange data = school.getSourceData().getExtent();
            FloatInterval period = school.getPeriodRange();
            Shape shape = LineMarker.createShape(getView(), data, getView(), period);
            // Schools whose extent yields no shape for the current view are dropped, and with none
            // left the layer draws nothing.
            return shape == null ? null : new LineMarker(school, shape);
        }).filter(Objects::nonNull).toList();
        if (markers.isEmpty()) {
            return EMPTY_PAINTER;
        }
        return new SchoolMarkerPainter(this, markers);
    }
}
