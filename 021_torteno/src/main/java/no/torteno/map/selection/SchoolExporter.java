/*
 * Exports the attribute tables of a list of schools to up to three text files in a folder the user
 * picks. The files hold one row per school, one row per ping of each school, or that per-ping
 * table followed by rows for pings that no school covers. exportFiles asks for the folder and the
 * files, saves the choices as preferences, then writes the chosen files in turn on a cancellable
 * BackgroundTask. The columns come from the dataset's attribute definitions, and headers and
 * values are flattened the same way so they line up.
 */
package no.torteno.map.selection;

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
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;
import no.torteno.korona.util.columns.ColumnGroup;
import no.torteno.lsss.api.core.workspace.folders.FolderKind;
import no.torteno.lsss.files.DirectoryChooser;
import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.PingIndex;
import no.torteno.profos.data.ping.PingKey;
import no.torteno.profos.data.prefs.PreferenceNodes;
import no.torteno.profos.context.ProfosContext;
import no.torteno.profos.plugin.map.util.SchoolUtil;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.profos.school.attributes.AttributeDefinition;
import no.torteno.profos.school.attributes.AttributeEntry;
import no.torteno.profos.school.attributes.AttributeSet;
import no.torteno.profos.school.attributes.PingAttribute;
import no.torteno.profos.school.attributes.PingAttributeSet;
import no.torteno.tools.Progress;
import no.torteno.tools.TextUtil;
import no.torteno.tools.concurrent.Cancellation;
import no.torteno.tools.events.Listener;
import no.torteno.tools.files.TextFiles;
import no.torteno.tools.swing.BackgroundTask;
import no.torteno.tools.swing.Dialogs;
import no.torteno.tools.swing.PanelBuilder;
import no.torteno.tools.swing.ProgressPanel;

final class SchoolExporter {
	/**
	 * This is the default for the two checkboxes that have no stored preference yet; the
	 * empty-ping file defaults to off instead.
	 */
	private static final boolean enabled = true;
	private final JComponent owner;
	private final ProfosContext session;
	private final SchoolRegistry dataset;
	/**
	 * These are the schools to export, as a list; each writer goes through it in this order.
	 */
	private final List<School> schools;
	/**
	 * This index of the survey's pings is used to find pings that no school covers and to load
	 * them.
	 */
	private final PingIndex pingIndex;

	SchoolExporter(JComponent owner, ProfosContext session, SchoolRegistry dataset, Collection<School> schools) {
		this.owner = owner;
		this.session = session;
		this.dataset = dataset;
		this.schools = SchoolUtil.asList(schools);
		this.pingIndex = session.survey().dataSource().pingIndex();
	}

	void exportFiles() {
		Path dir = DirectoryChooser.chooseDirectory(session.workspace(), owner, FolderKind.EXPORT, new String[]{"profos"});
		// A null directory ends the export with nothing written.
		if (dir == null)
			return;
		// All three file names share a prefix made from the earliest ping time of the exported
		// schools, formatted as year, then month and day, then hour and minute, each part followed
		// by a dash.
		String timePart = TextUtil.dateFormatter("yyyy-MMdd-HHmm-").format(earliestTime());
		String psName = timePart + "ps.txt";
		String ppName = timePart + "pp.txt";
		String ppeName = timePart + "ppe.txt";

		Preferences prefs = PreferenceNodes.node("SchoolExport");
		JCheckBox psBox = new JCheckBox(psName + "     –   One line per school", prefs.getBoolean("perSchool", enabled));
		JCheckBox ppBox = new JCheckBox(ppName + "     –   One line per ping per school", prefs.getBoolean("perPing", enabled));
		JCheckBox ppeBox = new JCheckBox(ppeName + "   –   One line per ping per school, including pings with no schools", prefs.getBoolean("perPingEmpty", false));
		PanelBuilder box = new PanelBuilder().vertical();
		box.add(new JLabel("Export " + schools.size() + " schools to " + dir));
		box.add(Box.createVerticalStrut(5));
		box.add(psBox);
		box.add(ppBox);
		box.add(ppeBox);
		if (JOptionPane.showConfirmDialog(owner, box.build(), "Export files", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;

		// The choices are saved before the empty-selection check, so unticking every box is also
		// remembered.
		prefs.putBoolean("perSchool", psBox.isSelected());
		prefs.putBoolean("perPing", ppBox.isSelected());
		prefs.putBoolean("perPingEmpty", ppeBox.isSelected());

		// At least one file must be selected
		if (!(psBox.isSelected() || ppBox.isSelected() || ppeBox.isSelected())) {
			JOptionPane.showMessageDialog(owner, "No export files selected.");
			return;
		}

		// A null path marks a file that the background task skips and the success message leaves
		// out.
		Path psFile = psBox.isSelected() ? dir.resolve(psName) : null;
		Path ppFile = ppBox.isSelected() ? dir.resolve(ppName) : null;
		Path ppeFile = ppeBox.isSelected() ? dir.resolve(ppeName) : null;

		ProgressPanel monitor = new ProgressPanel("Exporting " + schools.size() + " schools to " + dir, 1000).cancellable();
		new BackgroundTask(owner, monitor.handle()).onSuccess(() -> {
			String message = dataset.schools().size() + " schools exported to" +
					(psFile != null ? "\n" + psFile : "")
					+ (ppFile != null ? "\n" + ppFile : "")
					+ (ppeFile != null ? "\n" + ppeFile : "");
			if (Dialogs.showOptions(owner, "Message", message, new String[]{"Open folder", "OK"}) == JOptionPane.YES_OPTION)
				Dialogs.openFolder(dir, owner);
		}).onError(e -> Dialogs.showError(owner, "Error exporting schools to " + dir, e)).run(cancellation -> {
			// Each file is started only if the export has not been cancelled. The writers also
			// check between schools or pings, so a cancel can leave a file partly written. Only
			// the third file reports progress.
			if (!cancellation.isCancelled() && psFile != null) {
				writeSchoolsFile(psFile, cancellation);
			}
			if (!cancellation.isCancelled() && ppFile != null) {
				writePingsFile(ppFile, cancellation);
			}
			if (!cancellation.isCancelled() && ppeFile != null) {
				writePingsWithEmptyFile(ppeFile, cancellation, monitor.progress());
			}
		});
	}

	private Instant earliestTime() {
		// Each school's ping map is sorted, so firstKey is its first ping, and the minimum over
		// all schools is the earliest. With no schools the stream is empty and orElseThrow throws.
		PingKey firstTime = schools.stream()
				.map(school -> school.pingBeams().asMap().firstKey())
				.min(Comparator.<PingKey>naturalOrder())
				.orElseThrow();
		return dataset.pings().get(firstTime).time();
	}

	@SneakyThrows
	private void writeSchoolsFile(Path out, Cancellation cancellation) {
		try (PrintWriter w = TextFiles.newWriter(out, TextUtil.charset())) {
			writeSchools(w, cancellation);
			if (w.checkError())
				throw new IOException("Error writing to " + out);
		}
	}

	void writeSchools(PrintWriter w, Cancellation cancellation) {
		List<Integer> indices = collectIndices(dataset.attributeConfig().schoolDefinitions());
		List<String> headers = collectHeaders(dataset.attributeConfig().schoolDefinitions());
		// The header row and every value row are written with the same index list, so all rows are
		// laid out against the same columns.
		TextUtil.writeRow(w, headers, indices, true);
		for (School school : schools) {
			if (cancellation.isCancelled())
				break;
			List<String> values = collectValues(school.attributes().schoolAttributes());
			TextUtil.writeRow(w, values, indices, true);
		}
	}

	@SneakyThrows
	private void writePingsFile(Path out, Cancellation cancellation) {
		try (PrintWriter w = TextFiles.newWriter(out, TextUtil.charset())) {
			writePings(w, cancellation);
			if (w.checkError())
				throw new IOException("Error writing to " + out);
		}
	}

	void writePings(PrintWriter w, Cancellation cancellation) {
		List<Integer> indices = collectIndices(dataset.attributeConfig().pingDefinitions());
		List<String> headers = collectHeaders(dataset.attributeConfig().pingDefinitions());
		TextUtil.writeRow(w, headers, indices, true);
		for (School school : schools) {
			if (cancellation.isCancelled())
				break;
			// There is one row for each ping the school has attributes for; this table has no rows
			// for pings without schools.
			for (PingAttributeSet pingValues : school.attributes().pingAttributes().values()) {
				List<String> values = collectValues(pingValues);
				TextUtil.writeRow(w, values, indices, true);
			}
		}
	}

	@SneakyThrows
	private void writePingsWithEmptyFile(Path out, Cancellation cancellation, Progress progressSource) {
		try (PrintWriter w = TextFiles.newWriter(out, TextUtil.charset())) {
			writePingsWithEmpty(w, cancellation, progressSource);
			if (w.checkError())
				throw new IOException("Error writing to " + out);
		}
	}

	/**
	 * Writes the full per-ping table first, then appends rows for pings that no exported school
	 * covers, using the same column indices.
	 */
	private void writePingsWithEmpty(PrintWriter w, Cancellation cancellation, Progress progressSource) {
		writePings(w, cancellation);

		List<Integer> indices = collectIndices(dataset.attributeConfig().pingDefinitions());
		// The candidates are pings of the dataset's frequency plus multi-frequency pings, kept in
		// catalogue order by the LinkedHashSet. Removing every school's ping keys leaves only the
		// uncovered pings.
		Set<PingKey> emptyTimes = pingIndex.catalog().pingKeys().stream()
				.filter(ping -> ping.frequency() == dataset.frequency() || ping.isMultiFrequency())
				.collect(Collectors.toCollection(LinkedHashSet::new));
		for (School school : schools) {
			emptyTimes.removeAll(school.pingBeams().asMap().keySet());
		}
		// Progress counts one step per uncovered ping, including pings that are skipped
		// afterwards.
		Listener progress = progressSource.steps(emptyTimes.size());
		for (PingKey emptyTime : emptyTimes) {
			if (cancellation.isCancelled())
				break;
			Ping ping = pingIndex.ping(emptyTime);
			progress.listen();
			// Multi-frequency keys pass the filter above, but a row is written only if the loaded
			// ping's key has the dataset's frequency.
			if (ping.key().frequency() != dataset.frequency())
				continue;
			List<String> values = valuesForPing(ping);
			TextUtil.writeRow(w, values, indices, true);
		}
	}

	/**
	 * Flattens the column groups of every definition into one list of indices, in definition then
	 * group order. The assertion requires each group to have as many indices as headers, which
	 * keeps headers and values aligned.
	 */
	private static List<Integer> collectIndices(List<? extends AttributeDefinition> configs) {
		List<Integer> indices = new ArrayList<>();
		for (AttributeDefinition config : configs) {
			for (ColumnGroup group : config.layout().groups()) {
				List<Integer> groupIndices = group.columnIndices();
				assert groupIndices.size() == group.headers().size() : group;
				indices.addAll(groupIndices);
			}
		}
		return indices;
	}

	/**
	 * This follows the same order as collectIndices, so header n belongs to index n.
	 */
	private static List<String> collectHeaders(List<? extends AttributeDefinition> configs) {
		List<String> headers = new ArrayList<>();
		for (AttributeDefinition config : configs) {
			for (ColumnGroup group : config.layout().groups()) {
				headers.addAll(group.headers());
			}
		}
		return headers;
	}

	/**
	 * Flattens one school's or one ping's attribute entries in entry then group order. The values
	 * line up with the headers only if the entries follow the definition order.
	 */
	private static List<String> collectValues(AttributeSet<? extends AttributeEntry> configs) {
		List<String> values = new ArrayList<>();
		for (AttributeEntry config : configs.entries()) {
			for (ColumnGroup group : config.groups()) {
				Collection<String> groupValues = group.values();
				assert groupValues.size() == group.headers().size() : group;
				values.addAll(groupValues);
			}
		}
		return values;
	}

	/**
	 * Builds the row for a ping that no school covers from a new PingAttributeSet. An attribute
	 * that is not available for the ping gets one "N/A" per header, so a group with 3 headers adds
	 * 3 "N/A" cells and the row keeps its full width.
	 */
	private List<String> valuesForPing(Ping ping) {
		List<String> values = new ArrayList<>();
		for (PingAttribute config : new PingAttributeSet(dataset.attributeConfig()).entries()) {
			if (config.isAvailable(ping, pingIndex)) {
				for (ColumnGroup group : config.groups()) {
					values.addAll(group.values());
				}
			} else {
				for (ColumnGroup group : config.groups()) {
					List<String> headers = group.headers();
					for (int i = 0; i < headers.size(); i++) {
						values.add("N/A");
					}
				}
			}
		}
		return values;
	}
}
