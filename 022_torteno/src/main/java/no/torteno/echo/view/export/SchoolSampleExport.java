package no.torteno.echo.view.export;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.DataEntry;
import no.torteno.sonar.data.ping.mask.PingMask;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.korona.util.sampling.SampleSet;
import no.torteno.lsss.app.export.ExportFile;
import no.torteno.lsss.app.export.Exporter;
import no.torteno.tools.Progress;
import no.torteno.tools.TextUtils;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.option.BooleanOption;
import no.torteno.tools.option.Option;
import no.torteno.tools.option.OptionName;
import no.torteno.tools.concurrent.TaskControl;

/**
 * Export Profos school sample data.
 * <p>
 * One file per ping pr. school is generated. These files contain
 * the sample values within the school.
 */
public final class SchoolSampleExport extends Exporter {
	/**
	 * By default only the given ping is exported; when on, every ping of every school is exported.
	 */
	public final BooleanOption allPings = new BooleanOption(new OptionName("AllPings", "All pings"), false);

	private final SchoolRegistry data;
	private final Collection<School> schools;
	private final Ping ping;
	private final EchoType sampleKind;

	public SchoolSampleExport(ProfosPlugin plugin, SchoolRegistry data, Collection<School> schools,
			Ping ping, EchoType sampleKind) {
		super(plugin, new OptionName("ProfosSchoolSamples", "Profos school samples"), "Samples in school");
		this.data = data;
		this.schools = schools;
		this.ping = ping;
		this.sampleKind = sampleKind;
	}

	@Override
	protected List<? extends Option<?>> getOptions() {
		return List.of(allPings);
	}

	@Override
	protected void exportSamples(TaskControl monitor, Progress tasks) {
		// Make a list of all relevant pings
		Set<DataEntry> keys;
		if (allPings.get()) {
			// This is the union of ping keys over all schools, without duplicates. It is a hash
			// set, so ping order is unspecified.
			keys = schools.stream()
					.flatMap(school -> school.getMask().asMap().keySet().stream())
					// Ensure the same time has not beeen selected
					.collect(Collectors.toSet());
		} else {
			keys = Set.of(ping.getTime());
		}

		// Loop pings, then schools.
		Listener tracker = tasks.steps(keys.size());
		for (DataEntry key : keys) {
			if (monitor.isCancelled()) {
				return;
			}

			tracker.listen();
			Ping pingAt = data.getSchedule().getPing(key);
			for (School school : schools) {
				// A school without a mask at this ping produces no file.
				writeSampleFile(school, pingAt);
			}
		}
	}

	// One file pr. school/ping
	private void writeSampleFile(School school, Ping target) {
		PingMask mask = school.getMask().get(target.getTime());
		if (mask == null) {
			return;
		}

		ExportFile samples = new ExportFile("Samples", ".txt");
		// Any '/' in the ping label becomes '_' because the label is part of a file name.
		prepareFiles("_School_" + school.getId() + "_Ping_" + target.getTime().getLabel().replace('/', '_'), samples);

		List<String> names = new ArrayList<>();
		names.add("Range[m]");
		// These sentinels stay unchanged if every beam is null. Then the loops below do not run
		// and the file holds only the header.
		int minBeam = Integer.MAX_VALUE;
		int maxBeam = Integer.MIN_VALUE;
		int minIndex = Integer.MAX_VALUE;
		int maxIndex = Integer.MIN_VALUE;

		SampleSet[] beams = mask.getBeams();
		for (int i = 0; i < beams.length; i++) {
			SampleSet beam = beams[i];
			if (beam != null) {
				names.add("Beam" + i + "[dB re m2]");
				minBeam = Math.min(minBeam, i);
				// maxBeam is exclusive. For example, non-null beams 2 and 5 give minBeam 2 and
				// maxBeam 6.
				maxBeam = Math.max(maxBeam, i + 1);
				var indices = beam.getIndices().toArray();
				// The first and last index are taken as the beam's lowest and highest, so the
				// indices must be ascending and non-empty.
				minIndex = Math.min(minIndex, indices[0]);
				maxIndex = Math.max(maxIndex, indices[indices.length - 1]);
			}
		}

		// Write all samples into file
		String format = "1.7.1";
		try (PrintWriter writer = samples.openWriter()) {
			writeHeader(writer, format);
			writer.println("# School id: " + school.getId());
			writer.println("# Ping: " + target.getTime().getLabel());
			writer.println("# Beams are numbered starting at 0");
			writer.println("# The sample values are " + sampleKind);
			writer.println("#");
			writeColumnNames(writer, names);
			List<String> row = new ArrayList<>(names.size());

			for (int i = minIndex; i < maxIndex; i++) {
				row.clear();
				// Range, m
				double depth = target.getGrid().getRange(i);
				row.add(TextUtils.format("%.2f", depth));
				for (int j = minBeam; j < maxBeam; j++) {
					SampleSet beam = beams[j];
					// Null beams are skipped, just as they got no column name above, so cells stay
					// aligned with the header.
					if (beam != null) {
						String value;
						if (beam.contains(i)) {
							// Grid values are indexed by beam first, then sample.
							value = TextUtils.format("%.2f", target.getGrid().getValues().get(j, i));
						} else {
							// A beam that lacks this sample gets an empty cell, not a missing one,
							// so later beams keep their column.
							value = "";
						}
						row.add(value);
					}
				}
				writeValues(writer, row);
			}
		}
	}
}
