/*
 * Opens a table window listing the registry's schools, with one column per computed aspect value.
 * Six columns apply to every region kind. ESCA adds along-beam and along-ring sizes and BO adds
 * height and width, while any other kind keeps only the six. The table refreshes on changes from
 * the registry's change tracker, its deferred updates and its selection. The class serves as the
 * table's own TableSource, reading and writing the registry's selection.
 */
package no.torteno.school.visualizer;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import no.torteno.profos.core.prefs.WindowPreferences;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.area.AreaCalc;
import no.torteno.school.analysis.calc.size.omni.BeamSizeCalc;
import no.torteno.profos.school.aspect.depth.DepthCalc;
import no.torteno.profos.school.aspect.extent.size.ExtentCalc;
import no.torteno.motion.MotionCalc;
import no.torteno.school.analysis.calc.pings.PingsCalc;
import no.torteno.profos.school.aspect.sv.SvCalc;
import no.torteno.tools.Formats;
import no.torteno.tools.table.Column;
import no.torteno.tools.table.ObjectTable;
import no.torteno.tools.table.TableSource;
import no.torteno.tools.ui.ChangeBinding;
import no.torteno.tools.ui.Listeners;
import no.torteno.tools.units.Unit;

public class SchoolVisualizer implements TableSource<School> {

	private final SchoolRegistry2 model;

	/**
	 * The table is built and shown before the constructor returns.
	 */
	public SchoolVisualizer(SchoolRegistry2 model, Component component) {
		this.model = model;

		DecimalFormat df2 = Formats.decimal("0.00");
		// Whole-number format, used only for the ping count.
		DecimalFormat df0 = Formats.decimal("0");

		List<Column<School>> fields = new ArrayList<>();
		fields.add(new Column<>("Area", Unit.AREA, school -> school.getAspect(AreaCalc.class).getArea(), df2));
		fields.add(new Column<>("Depth", Unit.LENGTH, school -> school.getAspect(DepthCalc.class).getDepth(), df2));
		fields.add(new Column<>("Heading", Unit.DIRECTION, school -> school.getAspect(MotionCalc.class).getHeading(), df2));
		fields.add(new Column<>("Pings", Unit.COUNT, school -> school.getAspect(PingsCalc.class).getPingCount(), df0));
		fields.add(new Column<>("Speed", Unit.SPEED, school -> school.getAspect(MotionCalc.class).getSpeed(), df2));
		fields.add(new Column<>("Sv", Unit.DECIBEL, school -> school.getAspect(SvCalc.class).getSv(), df2));
		// Arrow cases do not fall through, and kinds without a case add no extra columns.
		switch (model.getRegionKey()) {
			case ESCA -> {
				fields.add(new Column<>("AlongBeamSize", Unit.LENGTH,
						school -> school.getAspect(BeamSizeCalc.class).getAlongBeamSize(), df2));
				fields.add(new Column<>("AlongRingSize", Unit.LENGTH,
						school -> school.getAspect(BeamSizeCalc.class).getAlongRingSize(), df2));
			}
			case BO -> {
				fields.add(new Column<>("Height", Unit.LENGTH, school -> school.getAspect(ExtentCalc.class).getHeight(), df2));
				fields.add(new Column<>("Width", Unit.LENGTH, school -> school.getAspect(ExtentCalc.class).getWidth(), df2));
			}
		}

		ObjectTable<School> table = new ObjectTable<>(fields, this);
		// Each of the three change sources triggers a full refresh of the table.
		ChangeBinding.bind(table.getComponent(), Listeners.of((Runnable) table::refresh),
				model.getChangeTracker(), model.getDeferredUpdates(), model.getSelection().getChanges());
		table.show(component, "Profos schools", WindowPreferences.forWindow("SchoolVisualizerDialog"));
	}

	@Override
	public Collection<School> getSchools() {
		return model.getSchools();
	}

	@Override
	public Set<School> getSelectedSchools() {
		return model.getSelection().getSchools();
	}

	@Override
	public void setSelectedSchools(Set<School> schools) {
		// Selecting rows in the table replaces the registry's selection.
		model.getSelection().setSchools(schools);
	}
}
