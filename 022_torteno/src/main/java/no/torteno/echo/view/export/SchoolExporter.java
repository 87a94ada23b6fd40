/*
 * Writes the chosen schools' aspect values to up to three UTF-8 text files in a folder the user
 * picks. The file names share a prefix formatted from the earliest ping time of any chosen school.
 * export() asks for a folder and then for the files to write, saving those choices as preferences.
 * It then runs the writers in order inside a progress dialog, checking for cancel before each one.
 * Header and row text come from the registry's aspect definition; the column widths and labels are
 * flattened so that each label becomes one column.
 */
package no.torteno.echo.view.export;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.prefs.ProfosPreferences;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.AspectList;
import no.torteno.aspect.AspectResult;
import no.torteno.aspect.AspectSource;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingList;
import no.torteno.school.view.SchoolTools;
import no.torteno.profos.core.ProfosSession;
import no.torteno.korona.util.value.Value;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.files.FileDialogs;
import no.torteno.tools.MathUtils;
import no.torteno.tools.io.ColumnWriter;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.ui.Dialogs;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.ui.GridBagHelper;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Export Profos school data to text files.
 * <p>
 * Three files are possible:
 * <ol>
 * <li>One row for each school</li>
 * <li>One row for each ping in each school</li>
 * <li>One row for each ping in each school, also including pings not containing
 * any schools</li>
 * </ol>
 */
final class SchoolExporter {
	private static final boolean enabled = true;

	private final JComponent parent;
	private final ProfosSession context;
	private final SchoolRegistry store;
	private final List<School> schools;
	private final PingCache pings;

	SchoolExporter(JComponent parent, ProfosSession context, SchoolRegistry store, Collection<School> schools) {
		this.parent = parent;
		this.context = context;
		this.store = store;
		// Schools are held sorted by id, so every file lists them in that order.
		this.schools = SchoolTools.sortSchoolsById(schools);
		this.pings = store.getSchedule();
	}

	void export() {
		// A null folder means the chooser was dismissed, and nothing is written.
		Path folder = FileDialogs.chooseDirectory(context.getHost(), parent, DirectoryKey.EXPORT_OUTPUT, "profos");
		if (folder == null) {
			return;
		}

		// This throws NoSuchElementException if the school list is empty, because earliestPingTime
		// has no minimum to return.
		String prefix = MathUtils.dateTimeFormatter("yyyy-MMdd-HHmm-").format(earliestPingTime());
		String schoolFilename = prefix + "ps.txt";
		String perPingFilename = prefix + "pp.txt";
		String perPingEmptyFilename = prefix + "ppe.txt";

		// Checkbox defaults come from preferences; the per-school and per-ping files default to
		// on, and the empty-ping file defaults to off.
		Preferences prefs = ProfosPreferences.getNode("SchoolExport");
		JCheckBox cbSchool = new JCheckBox(schoolFilename + "     –   One line per school", prefs.getBoolean("perSchool", true));
		JCheckBox cbPerPing = new JCheckBox(perPingFilename + "     –   One line per ping per school", prefs.getBoolean("perPing", true));
		JCheckBox cbPerPingEmpty = new JCheckBox(perPingEmptyFilename + "   –   One line per ping per school, including pings with no schools", prefs.getBoolean("perPingEmpty", false));
		GridBagHelper panel = new GridBagHelper();
		// One row each.
		panel.addRow(false);
		panel.add(new JLabel("Export " + schools.size() + " schools to " + folder));
		panel.add(Box.createVerticalStrut(5));
		panel.add(cbSchool);
		panel.add(cbPerPing);
		panel.add(cbPerPingEmpty);
		if (JOptionPane.showConfirmDialog(parent, panel.getPanel(), "Export files", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		// Choices are saved before the nothing-selected check, so an all-unchecked dialog is
		// remembered too.
		prefs.putBoolean("perSchool", cbSchool.isSelected());
		prefs.putBoolean("perPing", cbPerPing.isSelected());
		prefs.putBoolean("perPingEmpty", cbPerPingEmpty.isSelected());
		if (!cbSchool.isSelected() && !cbPerPing.isSelected() && !cbPerPingEmpty.isSelected()) {
			JOptionPane.showMessageDialog(parent, "No export files selected.");
			return;
		}

		// A null path marks a file that the progress task skips.
		Path file = cbSchool.isSelected() ? folder.resolve(schoolFilename) : null;
		Path perPing = cbPerPing.isSelected() ? folder.resolve(perPingFilename) : null;
		Path perPingEmpty = cbPerPingEmpty.isSelected() ? folder.resolve(perPingEmptyFilename) : null;

		// Writer failures, including the IOException from checkError, reach the error handler as a
		// dialog; isDone gates the summary message.
		boolean ok = new BusyDialog(parent, "Exporting " + schools.size() + " schools to " + folder)
				.setErrorHandler((Consumer<Throwable>)(Throwable err) -> Dialogs.showError(parent, "Error exporting schools to " + folder, err))
				.runWithProgress(monitor -> {
					if (!monitor.isCancelled() && file != null) {
						writeSchools(file, monitor);
					}

					if (!monitor.isCancelled() && perPing != null) {
						writePings(perPing, monitor);
					}

					if (!monitor.isCancelled() && perPingEmpty != null) {
						// The row counter in writeEmptyPingRows reports to a new ProgressMonitor
						// created here, not to the dialog's monitor.
						writeEmptyPings(perPingEmpty, monitor, new ProgressMonitor());
					}
				}).isDone();

		if (ok) {
			String msg = store.getSchools().size() + " schools exported to"
					+ (file != null ? ("\n" + file) : "")
					+ (perPing != null ? ("\n" + perPing) : "")
					+ (perPingEmpty != null ? ("\n" + perPingEmpty) : "");
			// Index 0 is the "Open folder" button.
			if (Dialogs.showOptionDialog(parent, "Message", msg, new String[] {"Open folder", "OK"}) == 0) {
				Dialogs.openBrowser(folder.toUri(), parent);
			}
		}
	}

	/**
	 * For each school this takes the first key of its mask map, then the smallest of those keys,
	 * and looks up that ping's time.
	 */
	private Instant earliestPingTime() {
		DataEntry first = schools.stream()
				.map(School::getMask)
				.<DataEntry> map((p) -> p.getMasks().firstKey())
				.min((a, b) -> a.compareTo(b)).orElseThrow();
		return store.getSchedule().getPing(first).getInstant();
	}

	@SneakyThrows
	private void writeSchools(Path path, CancelToken monitor) {
		try (PrintWriter writer = new PrintWriter(java.nio.file.Files.newBufferedWriter(path, java.nio.charset.StandardCharsets.UTF_8))) {
			writeSchoolRows(writer, monitor);
			if (writer.checkError()) {
				throw new IOException("Error writing to " + path);
			}
		}
	}

	/**
	 * The header holds the labels of all aspect sources. intValues repeats each value's width once
	 * per label: a value with three labels and width 8 adds 8, 8, 8, so the widths line up with
	 * the header and every row.
	 */
	void writeSchoolRows(PrintWriter writer, CancelToken monitor) {
		List<Integer> intValues = collectIntValues(store.getAspectDefinition().getAllSources());
		ColumnWriter.writeRow(writer, collectNames(store.getAspectDefinition().getAllSources()), intValues, true);

		// Schools
		for (School school : schools) {
			if (monitor.isCancelled()) {
				return;
			}

			ColumnWriter.writeRow(writer, collectValues(school.getAspects().getAllPings()), intValues, true);
		}
	}

	@SneakyThrows
	private void writePings(Path path, CancelToken monitor) {
		try (PrintWriter writer = new PrintWriter(java.nio.file.Files.newBufferedWriter(path, java.nio.charset.StandardCharsets.UTF_8))) {
			writePingRows(writer, monitor);
			if (writer.checkError()) {
				throw new IOException("Error writing to " + path);
			}
		}
	}

	/**
	 * This writes one row for each per-ping entry of each school. Cancellation is checked between
	 * schools only, so a school's rows are written in full.
	 */
	void writePingRows(PrintWriter writer, CancelToken monitor) {
		List<Integer> intValues = collectIntValues(store.getAspectDefinition().getPerPingSources());
		ColumnWriter.writeRow(writer, collectNames(store.getAspectDefinition().getPerPingSources()), intValues, true);

		// Pings
		for (School school : schools) {
			if (monitor.isCancelled()) {
				return;
			}
			for (PerPingList row : school.getAspects().getPerPing().values()) {
				ColumnWriter.writeRow(writer, collectValues(row), intValues, true);
			}
		}
	}

	@SneakyThrows
	private void writeEmptyPings(Path path, CancelToken monitor, ProgressMonitor tasks) {
		try (PrintWriter writer = new PrintWriter(java.nio.file.Files.newBufferedWriter(path, java.nio.charset.StandardCharsets.UTF_8))) {
			writeEmptyPingRows(writer, monitor, tasks);
			if (writer.checkError()) {
				throw new IOException("Error writing to " + path);
			}
		}
	}

	/**
	 * The empty-ping file begins with the whole per-ping content, header and school rows, and then
	 * adds rows for pings of the store's beam type that no school covers.
	 */
	private void writeEmptyPingRows(PrintWriter writer, CancelToken monitor, ProgressMonitor tasks) {
		writePingRows(writer, monitor);

		List<Integer> intValues = collectIntValues(store.getAspectDefinition().getPerPingSources());

		// Collect all pings for this year
		Set<DataEntry> remaining = pings.getDataSet().getFiles().stream()
				.filter(t -> t.getBeamType() == store.getBeamType())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		// Remove pings with schools
		for (School school : schools) {
			remaining.removeAll(school.getMask().getMasks().keySet());
		}
		// Remaining pings constains no schools
		// Write one empty row for every ping
		Listener tracker = tasks.counter(remaining.size());
		for (DataEntry key : remaining) {
			if (monitor.isCancelled()) {
				return;
			}

			Ping ping = pings.getPing(key);
			// The counter advances before the beam-type skip, so it reaches remaining.size() even
			// when rows are skipped.
			tracker.changed();
			// The beam type is checked again on the loaded ping's own entry, as well as on the
			// dataset entry used in the filter above.
			if (ping.getEntry().getBeamType() != store.getBeamType()) {
				continue;
			}
			ColumnWriter.writeRow(writer, collectPingValues(ping), intValues, true);
		}
	}

	/**
	 * Get all int values from a list of aspect sources
	 *
	 * @param list Aspect sources
	 * @return All int values
	 */
	private static List<Integer> collectIntValues(List<? extends AspectSource> list) {
		// The order follows collectNames exactly, so the widths match the header columns position
		// by position.
		List<Integer> all = new ArrayList<>();
		for (AspectSource source : list) {
			for (Value grid : source.getResult().getValues()) {
				List<Integer> values = java.util.Collections.nCopies(grid.getLabels().size(), grid.getWidth());
				assert values.size() == grid.getLabels().size() : grid;
				all.addAll(values);
			}
		}
		return all;
	}

	/**
	 * Get list of names from a list of aspect sources
	 *
	 * @param list Aspect sources
	 * @return Names of all columns
	 */
	private static List<String> collectNames(List<? extends AspectSource> list) {
		List<String> all = new ArrayList<>();
		for (AspectSource source : list) {
			for (Value grid : source.getResult().getValues()) {
				all.addAll(grid.getLabels());
			}
		}
		return all;
	}

	/**
	 * Obtain value objects from AspectList.
	 *
	 * @param aspects AspectList
	 * @return values
	 * @see #collectIntValues(List)
	 */
	private static List<String> collectValues(AspectList<? extends AspectResult> aspects) {
		List<String> all = new ArrayList<>();
		for (AspectResult result : aspects.getItems()) {
			for (Value grid : result.getValues()) {
				Collection<String> values = grid.getValueTexts();
				assert values.size() == grid.getLabels().size() : grid;
				all.addAll(values);
			}
		}
		return all;
	}

	/**
	 * Obtain value objects from a ping.
	 *
	 * @param ping School at a particular ping
	 * @return values
	 * @see #collectIntValues(List)
	 */
	private List<String> collectPingValues(Ping ping) {
		List<String> all = new ArrayList<>();
		for (ColumnItem column : new PerPingList(store.getAspectDefinition()).getItems()) {
			if (column.isAvailable(ping, pings)) {
				for (Value grid : column.getValues()) {
					all.addAll(grid.getValueTexts());
				}
			} else {
				// Fill in no value placeholders
				for (Value grid : column.getValues()) {
					List<String> names = grid.getLabels();
					for (int j = 0; j < names.size(); j++) {
						all.add("N/A");
					}
				}
			}
		}
		return all;
	}
}
