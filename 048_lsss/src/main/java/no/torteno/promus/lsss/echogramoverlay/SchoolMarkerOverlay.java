/*
 * Outlines each school from the school model as a shape on the echogram, built from the school's
 * ping range and depth range. Changes to the echogram area, the schools, the selection, the filter
 * or the style rebuild the shapes, as do school events of one type code. Thickness changes only
 * repaint, because SchoolMarkerData reads the thickness at draw time.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.geometry.BoundingBox;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.model.school.SchoolContext;
import no.torteno.promus.lsss.model.school.SchoolModel;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * Displays PROMUS school markers in LSSS.
 */
public final class SchoolMarkerOverlay extends BaseEchogramOverlay {

    /**
     * The minimum is 0, so a thickness of zero is allowed.
     */
    final IntParameter lineThickness = new IntParameter(
            new Name("LineThickness", "Line thickness"),
            1, Unit.COUNT, ValueConstraints.gte(0),
            "Thickness of PROMUS school markers"
    );

    final SchoolModel schoolModel;

    public SchoolMarkerOverlay(ModuleInfo<PromusPlugin> info, EchogramModule echogramModule) {
        super(info, echogramModule);

        schoolModel = info.plugin().getEngine().getSchoolModel();

        // A repaint is enough here, since the shapes do not depend on thickness.
        lineThickness.subscribe(t -> repaint());
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(lineThickness);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                createRecomputeListener(),
                List.of(
                        getEchogramModule().echogramArea(),
                        schoolModel.schoolChanges(),
                        schoolModel.schoolSelectionChanges(),
                        schoolModel.schoolFilterChanges(),
                        schoolModel.schoolStyleChanges()
                )
        );

        // Only events whose type equals 100 trigger a recompute; all other event types are
        // ignored.
        registry.add(schoolModel.schoolEvents(), newExecListener(event -> {
            if (event.getType() == 100) {
                recompute();
            }
        }));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        Collection<SchoolContext> schools = schoolModel.getSchools();
        List<EchoShape> shapes = new ArrayList<>(schools.size());

        for (SchoolContext school : schools) {
            BoundingBox bbox = schoolModel.getBoundingBox(school);
            // Schools that have no bounding box are skipped, and so are schools whose shape cannot
            // be created.
            if (bbox == null) {
                continue;
            }

            PingRange pingRange = bbox.pingRange();
            FloatRange depthRange = bbox.depthRange();

            Shape shape = EchoShape.createShape(getPingSettings(), pingRange, getZSettings(), depthRange);
            if (shape != null) {
                shapes.add(new EchoShape(school, shape));
            }
        }

        // Returning null when every school was skipped means no display data is drawn.
        if (shapes.isEmpty()) {
            return null;
        }

        SchoolMarkerData data = new SchoolMarkerData(this, shapes);
        return transformed(data);
    }

}
