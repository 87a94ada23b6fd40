/*
 * Shows the result sink's schools in a table dialog with six model columns. The dialog pulls rows
 * and selection through the ItemSource methods, which forward to the engine's result sink and
 * result writer. It refreshes when results update or reset, or when the selection changes.
 */
package no.torteno.prombe.lsss.dialog;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.model.channels.bands.Band;
import no.torteno.prombe.core.prefs.WindowPreferences;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.Formats;
import no.torteno.tools.display.Unit;
import no.torteno.tools.events.Listenable;
import no.torteno.tools.swing.Actions;
import no.torteno.tools.swing.ComponentListeners;
import no.torteno.tools.table.Column;
import no.torteno.tools.table.ItemSource;
import no.torteno.tools.table.TableDialog;

/**
 * A table dialog listing the Prombe schools.
 */
public class SchoolVisualizer implements ItemSource<School> {
	/**
	 * Source of both the rows and the shared school selection.
	 */
	private final PrombeEngine engine;

	/**
	 * Creates and shows the dialog.
	 *
	 * @param engine     the Prombe data processing engine
	 * @param mainWindow the parent component of the dialog
	 */
	public SchoolVisualizer(PrombeEngine engine, Component mainWindow) {
		this.engine = engine;
		DecimalFormat modelFormat = Formats.decimal("0.00");
		// Every column reads the school's parameter model and uses two decimals; mean Sv is
		// converted to decibels with Band.toDecibel before it is formatted.
		List<Column<School>> columns = List.of(
				new Column<>("Box-x", Unit.LENGTH,
						school -> school.getParameters().model.box.x,
						modelFormat),
				new Column<>("Box-y", Unit.LENGTH,
						school -> school.getParameters().model.box.y,
						modelFormat),
				new Column<>("Box-z", Unit.LENGTH,
						school -> school.getParameters().model.box.z,
						modelFormat),
				new Column<>("Min depth", Unit.LENGTH,
						school -> school.getParameters().model.minimum.y,
						modelFormat),
				new Column<>("Sv average", Unit.DECIBEL,
						school -> Band.toDecibel(
								school.getParameters().model.meanSv),
						modelFormat),
				new Column<>("Volume",
						Unit.VOLUME,
						school -> school.getParameters().model.volume,
						modelFormat));
		// Passing this as the ItemSource makes the dialog read rows and selection through
		// getItems, getSelection and setSelection.
		TableDialog<School> gui = new TableDialog<>(columns, this);
		// Refreshes the table on result updates, result resets and selection changes from the
		// writer.
		ComponentListeners.bind(
				gui.getTable(), Actions.wrap(gui::refresh),
				new Listenable[]{
						engine.getResultSink().getUpdates(),
						engine.getResultSink().getResets(),
						engine.getResultWriter().getSelectionChanges()});
		// Window placement is kept under the preference key SchoolVisualizerDialog.
		gui.show(mainWindow, "Prombe schools", WindowPreferences.forKey("SchoolVisualizerDialog")
		);
	}

	@Override
	public Collection<School> getItems() {
		return engine.getResultSink().getSchools();
	}

	@Override
	public Set<School> getSelection() {
		return engine.getResultWriter().getSelection();
	}

	@Override
	public void setSelection(Set<School> schools) {
		// Table selection is written to the engine's result writer, the same selection that
		// getSelection reads.
		engine.getResultWriter().setSelection(schools);
	}
}
