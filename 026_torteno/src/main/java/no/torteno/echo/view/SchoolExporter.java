/*
 * Writes each school's computed aspect values as tables into two text files, with columns taken
 * from the registry's indexer. The ps file gets one row per school, and the pp file gets one row
 * per ping of each school. exportSchools asks for a directory, waits for pending computations
 * through confirmOutput, then writes in a BackgroundTask. writeAll writes given schools to writers
 * the caller supplies, and a null writer is skipped. Rows follow school-number order, and labels,
 * indices and values are flattened in the same group order so the columns line up.
 */
package no.torteno.echo.view;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import no.torteno.korona.model.attribute.AttributeGroup;
import no.torteno.lsss.core.settings.paths.keys.DirectoryKeys;
import no.torteno.lsss.io.FileDialogs;
import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ProfosModule;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.aspect.Aspect;
import no.torteno.profos.school.aspect.AspectSet;
import no.torteno.profos.school.aspect.AspectType;
import no.torteno.profos.school.aspect.PingAspects;
import no.torteno.profos.school.aspect.SchoolAspects;
import no.torteno.tools.TextUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.files.TextFiles;
import no.torteno.tools.log.Logs;
import no.torteno.tools.swing.BackgroundTask;

import org.jetbrains.annotations.Nullable;

public class SchoolExporter {
	private final ProfosModule owner;
	private final JComponent component;
	private final SchoolRegistry2 schools;

	public SchoolExporter(ProfosModule owner, JComponent component, SchoolRegistry2 schools) {
		this.owner = owner;
		this.component = component;
		this.schools = schools;
	}

	public void exportSchools() {
		// This check is also a precondition of startTime, whose min finds no element on an empty
		// registry.
		if (schools.getSchools().isEmpty()) {
			JOptionPane.showMessageDialog(component, "No schools to export.");
			return;
		}

		Path dir = FileDialogs.chooseDirectory(owner.getPlugin(), component,
				DirectoryKeys.EXPORT, "profos");
		if (dir == null) {
			return;
		}

		// Returning false here stops the export before any file is created.
		if (!confirmOutput()) {
			return;
		}

		// Both file names share a prefix formed from the earliest ping's time with the pattern
		// yyyy-MMdd-HHmm-, followed by ps.txt and pp.txt.
		String prefix = TextUtils.dateFormatter("yyyy-MMdd-HHmm-").format(startTime());
		Path ps = dir.resolve(prefix + "ps.txt");
		Path pp = dir.resolve(prefix + "pp.txt");

		new BackgroundTask(component,
				"Exporting schools to " + dir
		).onSuccess(() -> JOptionPane.showMessageDialog(component,
				schools.getSchools().size() + " schools exported to\n" + ps + "\n" + pp))
				.start(cancel -> {
					writeFiles(ps, pp, cancel);
					Logs.LOG.info("Profos schools exported to " + pp);
				});
	}

	public boolean writeAll(Collection<School> schools, @Nullable PrintWriter psFile, @Nullable PrintWriter ppFile) {
		if (!confirmOutput()) {
			return false;
		}

		// A fresh token is passed, so nothing outside can cancel this write.
		writeEntries(schools, psFile, ppFile, new CancelToken());
		return true;
	}

	private boolean confirmOutput() {
		return SchoolHelper.waitForComputations(component, owner);
	}

	/**
	 * Retrieves the time of the earliest ping of any school, used in the file names.
	 */
	private Instant startTime() {
		Attribute earliest = schools.getSchools().stream()
				.map(s -> s.getMask().asMap().firstKey())
				.min(Comparator.naturalOrder())
				.get();
		return schools.getDefaultPlan().getPing(earliest).getTime();
	}

	@SneakyThrows
	private void writeFiles(Path psPath, Path ppPath, CancelToken cancel) {
		try (PrintWriter psFile = TextFiles.newWriter(psPath, Charset.defaultCharset());
				PrintWriter ppFile = TextFiles.newWriter(ppPath, Charset.defaultCharset())) {
			writeEntries(schools.getSchools(), psFile, ppFile, cancel);
			// PrintWriter does not throw on write failures, so each writer's error flag is checked
			// after all rows and turned into an exception. Try-with-resources still closes both
			// writers.
			if (psFile.checkError()) {
				throw new IOException("Error writing to " + psPath);
			}
			if (ppFile.checkError()) {
				throw new IOException("Error writing to " + ppPath);
			}
		}
	}

	private void writeEntries(Collection<School> schools, @Nullable PrintWriter psFile, @Nullable PrintWriter ppFile, CancelToken cancel) {
		Collection<School> ascending = sortPings(schools);

		// Column indices and labels come from this.schools' indexer, while the rows come from the
		// schools argument.
		List<Integer> paIndices = collectIndices(this.schools.getIndexer().getSchoolTypes());
		List<Integer> pdIndices = collectIndices(this.schools.getIndexer().getPingTypes());

		boolean normalized = true;
		if (psFile != null) {
			TextUtils.writeRow(psFile,
					collectLabels(this.schools.getIndexer().getSchoolTypes()),
					paIndices, normalized);
		}
		if (ppFile != null) {
			TextUtils.writeRow(ppFile,
					collectLabels(this.schools.getIndexer().getPingTypes()),
					pdIndices, normalized);
		}

		for (School s : ascending) {
			// Cancellation stops between schools and keeps the header and rows already written.
			if (cancel.isCancelled()) {
				break;
			}

			SchoolAspects aspects = s.getAspects();
			if (psFile != null) {
				TextUtils.writeRow(psFile,
						collectValues(aspects.getSchoolValues()),
						paIndices, normalized);
			}
			if (ppFile != null) {
				// The pp file gets one row per entry in the school's ping values, in that map's
				// iteration order.
				for (PingAspects pingData : aspects.getPingValues().values()) {
					TextUtils.writeRow(ppFile,
							collectValues(pingData),
							pdIndices, normalized);
				}
			}
		}
	}

	/**
	 * Sorts schools by their numbers.
	 */
	public static List<School> sortPings(Collection<School> schools) {
		List<School> ascending = new ArrayList<>(schools);
		// Sorts a copy and leaves the caller's collection untouched.
		ascending.sort(Comparator.comparingInt(School::getNumber));
		return ascending;
	}

	private static List<Integer> collectIndices(List<? extends AspectType> aspects) {
		List<Integer> indices = new ArrayList<>();
		for (AspectType aspect : aspects) {
			for (AttributeGroup group : aspect.getLayout().getGroups()) {
				List<Integer> groupIndices = group.getIndices();
				// Each group must have one index per label so the indices stay aligned with the
				// columns from collectLabels.
				assert groupIndices.size() == group.getLabels().size() : group;
				indices.addAll(groupIndices);
			}
		}
		return indices;
	}

	private static List<String> collectLabels(List<? extends AspectType> aspects) {
		List<String> labels = new ArrayList<>();
		for (AspectType aspect : aspects) {
			for (AttributeGroup group : aspect.getLayout().getGroups()) {
				labels.addAll(group.getLabels());
			}
		}
		return labels;
	}

	private static List<String> collectValues(AspectSet<? extends Aspect> ping) {
		List<String> results = new ArrayList<>();
		for (Aspect aspect : ping.getAspects()) {
			for (AttributeGroup group : aspect.getGroups()) {
				Collection<String> values = group.getValues();
				// The same check for values keeps each row as wide as the header.
				assert values.size() == group.getLabels().size() : group;
				results.addAll(values);
			}
		}
		return results;
	}
}
