/*
 * Draws a dashed marker around each school in the growth session, using that school's summary time
 * and depth ranges. Schools without a summary, or whose marker lies off screen, are skipped. The
 * line thickness is a parameter; changing it repaints. The layer also repaints on view, school,
 * summary, selection and colour changes, and when a status change reports progress 100.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.grow.StatusChange;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.EdtWrappers;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Draws dashed markers around the PROMUS schools.
 */
public final class SchoolLayer extends EchogramLayer {
    /** Line thickness */
    final IntParameter width = new IntParameter(
            new ParameterName("LineThickness", "Line thickness"),
            1, Unit.PIXELS,
            Validators.atLeast(0),
            "Thickness of PROMUS school markers");

    /**
     * The session supplies the schools, their summaries, the selection and the change events;
     * SchoolPainter also reads the selection from it when drawing.
     */
    final GrowthSession schoolSet;


    public SchoolLayer(PromusPlugin plugin, OverlayContext<?> context, EchogramView view) {
        super(context, view);

        PromusEngine engine = plugin.getEngine();

        schoolSet = engine.getSchools();

        // A thickness change only needs a repaint, since the painter reads the width when it
        // draws.
        width.addListener(_ -> getRepaint().run());
    }


    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(width);
    }


    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(
                        getRepaint(),
                        getView().getChanges(),
                        schoolSet.getSchoolsChanged(),
                        schoolSet.getSummariesChanged(),
                        schoolSet.getSelectionChanged(),
                        schoolSet.getColorsChanged());

        // Status events are handled on the Swing event thread; intermediate progress values do not
        // repaint, and only a value of 100 does.
        schoolSet.getStatusChanges().addListener(EdtWrappers.listenOnEdt((StatusChange event) -> {
            // rebuild once the status reaches 100
            if (event.progress() == 100) {
                getRepaint().run();
            }
        })::listen);
    }


    @Override
    protected Painter createPainter() {
        Collection<School> ranges = schoolSet.getSchools();
        List<LineMarker> segments = new ArrayList<>(ranges.size());

        for (School school : ranges) {
            no.torteno.korona.data.util.summary.RegionSummary summary = schoolSet.getSummary(school);

            if (summary == null) {
                continue;
            }

            PingRange time = summary.getTimeRange();
            FloatInterval depth = summary.getDepthRange();
            // The same view serves as both x and y axis.
            Shape lineMarker = LineMarker.createShape(getView(), time, getView(), depth);

            if (lineMarker != null) {
                segments.add(new LineMarker(school, lineMarker));
            }
        }

        // When no school yields a visible marker, the shared empty painter is used instead of an
        // empty SchoolPainter.
        if (segments.isEmpty()) {
            return EMPTY_PAINTER;
        }

        return new SchoolPainter(this, segments);
    }
}
