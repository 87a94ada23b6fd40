/*
 * Overlay that outlines every school in the engine's registry, split into non-selected and
 * selected groups for ShapePainter. It repaints on view changes, registry changes and selection
 * changes. Each school's shape spans its ping period and the depth range of its parameter result,
 * both mapped through the view. Schools for which no shape is produced are skipped.
 */
package no.torteno.prombe.lsss.gui.layer.painters;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.prombe.lsss.engine.schools.SchoolSelection;
import no.torteno.prombe.lsss.schools.SchoolShape;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.event.ListenerRegistry;

import org.jetbrains.annotations.Nullable;

public final class SchoolShapeBuilder extends EchogramLayer {

	private final SchoolCollection schools;
	private final SchoolSelection selection;

	public SchoolShapeBuilder(PrombeApp app, OverlayContext context, AbstractLayer layer) {
		super(context, layer.getEchogramView());
		PrombeEngine engine = app.getEngine();
		this.schools = engine.getSchoolRegistry();
		this.selection = engine.getSelection();
	}

	@Override
	protected void registerListeners(ListenerRegistry inputs) {
		inputs.register(getRepaint(), getView().getChanges(),
				schools.getChangeSignal(), schools.getListeners(), selection.getChangeSignal());
	}

	@Override
	protected Painter createPainter() {
		Set<School> all = schools.getSchools();
		if (all.isEmpty()) {
			return EMPTY_PAINTER;
		}
		Set<School> selected = selection.getSchools();
		// This is only a capacity hint. The selection may hold schools that are not in the
		// registry, so the difference is clamped at zero, because ArrayList rejects a negative
		// capacity.
		List<SchoolShape> nonselectedShapes = new ArrayList<>(Math.max(0, all.size() - selected.size()));
		List<SchoolShape> selectedShapes = new ArrayList<>(selected.size());
		all.forEach(s -> {
            Shape polygon = buildShape(s);
            if (polygon != null) {
            	SchoolShape shape = new SchoolShape(s, polygon);
            	// Selection membership is tested only for registry schools, so a selected school
            	// missing from the registry is never drawn.
            	if (selected.contains(s)) {
            		selectedShapes.add(shape);
            	} else {
            		nonselectedShapes.add(shape);
            	}
            }
        });
		// Every shape may be null even when schools exist, so emptiness is checked again here.
		if (nonselectedShapes.isEmpty() && selectedShapes.isEmpty()) {
			return EMPTY_PAINTER;
		}
		return new ShapePainter(nonselectedShapes, selectedShapes);
	}

	@Nullable
	private Shape buildShape(School s) {
		PingRange period = s.getPeriod();
		FloatInterval depth = s.getParameterResult().values.depthRange;
		// The view is passed for both the period and the depth range.
		return SchoolShape.createSchoolShape(getView(), period, getView(), depth);
	}

}
