/*
 * Draws a marker shape in the echogram for each school of the engine's school model that yields a
 * shape. The constructor links the school model and makes thickness changes repaint. onEnable
 * recomputes on echogram area, school, selection, highlight and filter changes, and also on
 * change-feed entries of one type. recomputeDisplayData builds the shapes and passes them, with
 * this overlay, to SchoolMarkerDisplayData, which reads thickness and model when drawing.
 */
package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Shape;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.echogram.PhantomEchogramModule;
import no.torteno.promus.lsss.echogramoverlay.EchoShape;
import no.torteno.promus.lsss.school.model.SchoolModel;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * Module to display schools.
 */
public final class SchoolMarkerOverlay
        extends BasePhantomOverlay {
    /**
     * Model of the schools to mark.
     */
    final SchoolModel schoolModel;

    /**
     * Parameter for controlling the thickness of the overlay.
     */
    final IntParameter lineThickness = new IntParameter(
            new Name("LineThickness", "Line thickness"),
            1, Unit.COUNT,
            ValueConstraints.gte(0),
            "Thickness of PROMUS school markers");
    
    /**
     * Create an overlay to display schools with marker shapes.
     *
     * @param moduleInfo information about the LSSS application
     * @param module echogram this overlay is bound to
     */
    public SchoolMarkerOverlay(ModuleInfo<PromusPlugin> moduleInfo,
            PhantomEchogramModule module) {
        super(moduleInfo, module);
        
        schoolModel = moduleInfo.plugin().getEngine().getSchoolModel();
        // Thickness only affects drawing, so a repaint is enough and the shapes are kept.
        lineThickness.subscribe((value) -> repaint());
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // Exposes the thickness as this overlay's only configurable parameter.
        return List.of(lineThickness);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(
                getPhantomEchogramModule().getEchogramAreaChangeManager(),
                schoolModel.getSchoolsChangeManager(),
                schoolModel.getSelectionChangeManager(),
                schoolModel.getHighlightChangeManager(),
                schoolModel.getFilterChangeManager()
        ));
        
        // Change-feed listener; entries of other types are ignored here.
        registry.add(schoolModel.getChanges(), newExecListener(change
                -> {
                    // Only changes whose type is 100 cause a recompute.
                    if (change.getType() == 100) {
                        recompute();
                    }
                }));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // Without data files there are no pings to place shapes on, so nothing is drawn.
        if (getInterpretationSettings().getDataFileSet().isEmpty()) return null;
        
        List<EchoShape> markers = schoolModel.getSchools().stream()
                .<EchoShape>mapMulti((scatterSchool, consumer) -> {
                    PingRange pingRange = scatterSchool.getPingRange();
                    FloatRange zRange = scatterSchool.getDepthRange();
                    Shape shape = EchoShape.createShape(getPingSettings(),
                            pingRange, getZSettings(), zRange);
                    if (shape != null) {
                        consumer.accept(new EchoShape(scatterSchool, shape));
                    }
                })
                .toList();

        // Returning null rather than an empty display data means there is nothing to draw.
        if (markers.isEmpty()) return null;

        return new SchoolMarkerDisplayData(this, markers);
    }
}
