/*
 * Exports, as text, the sample values inside each school's mask: one file per school per ping. The
 * pings are either only the given ping or, when the AllPings option is on, every ping where any
 * given school has a mask. Each file has a commented header, a row of column names and then one
 * row per sample index. Each row holds the range in meters and the value of each masked beam.
 */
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
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.lsss.tasks.export.ExportFile;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.tools.MathUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Export Profos school sample data.
 * <p>
 * One file per ping pr. school is generated. These files contain
 * the sample values within the school.
 */
public final class SchoolSampleExport extends ExportTask {
	public final BooleanParameter allPings = new BooleanParameter(new ParameterName("AllPings", "All pings"), false, "All pings");

	private final SchoolRegistry data;
	private final Collection<School> schools;
	private final Ping ping;
	private final EchoType sampleKind;

	public SchoolSampleExport(ProfosPlugin plugin, SchoolRegistry data, Collection<School> schools,
			Ping ping, EchoType sampleKind) {
		super(plugin, new ParameterName("ProfosSchoolSamples", "Profos school samples"), "Samples in school");
		this.data = data;
		this.schools = schools;
		this.ping = ping;
		this.sampleKind = sampleKind;
	}

	@Override
	protected List<? extends Parameter<?>> getOptions() {
		return List.of(allPings);
	}

	@Override
	protected void export(CancelToken monitor, ProgressMonitor tasks) {
		// Make a list of all relevant pings
		Set<DataEntry> keys;
		// The set removes duplicate pings shared by several schools, so each school and ping pair
		// gets one file. Collectors.toSet gives no defined iteration order.
		if (allPings.getValue()) {
			keys = schools.stream()
					.flatMap(school -> school.getMask().getMasks().keySet().stream())
					// Ensure the same time has not beeen selected
					.collect(Collectors.toSet());
		} else {
			keys = Set.of(ping.getEntry());
		}

		// Loop pings, then schools.
		Listener tracker = tasks.counter(keys.size());
		// The counter ticks once per ping, not once per file; a cancel takes effect only between
		// pings.
		for (DataEntry key : keys) {
			if (monitor.isCancelled()) {
				return;
			}

			tracker.changed();
			Ping pingAt = data.getSchedule().getPing(key);
			for (School school : schools) {
				writeSampleFile(school, pingAt);
			}
		}
	}

	// One file pr. school/ping
	private void writeSampleFile(School school, Ping target) {
		// A school with no mask at this ping produces no file.
		MaskSet mask = school.getMask().getMask(target.getEntry());
		if (mask == null) {
			return;
		}

		ExportFile samples = new ExportFile("Samples", ".txt");
		// '/' in the ping reference is replaced so that the file name stays a single path segment.
		prepareFiles("_School_" + school.getId() + "_Ping_" + target.getEntry().getReference().replace('/', '_'), samples);

		List<String> names = new ArrayList<>();
		names.add("Range[m]");
		// maxBeam and maxIndex are used as exclusive bounds below. For example, with only beams 2
		// and 5 present, minBeam is 2 and maxBeam is 6. If no beam is present, the bounds stay at
		// their extremes, and the file gets headers but no rows.
		int minBeam = Integer.MAX_VALUE;
		int maxBeam = Integer.MIN_VALUE;
		int minIndex = Integer.MAX_VALUE;
		int maxIndex = Integer.MIN_VALUE;

		SampleMask[] beams = mask.getMaskArray();
		for (int i = 0; i < beams.length; i++) {
			SampleMask beam = beams[i];
			if (beam != null) {
				names.add("Beam" + i + "[dB re m2]");
				minBeam = Math.min(minBeam, i);
				maxBeam = Math.max(maxBeam, i + 1);
				// The index bounds come from the first and last entries of each beam's range
				// array.
				var indices = beam.getRanges().toArray();
				minIndex = Math.min(minIndex, indices[0]);
				maxIndex = Math.max(maxIndex, indices[indices.length - 1]);
			}
		}

		// Write all samples into file
		String format = "1.7.1";
		try (PrintWriter writer = samples.openWriter()) {
			writeHeader(writer, format);
			writer.println("# School id: " + school.getId());
			writer.println("# Ping: " + target.getEntry().getReference());
			writer.println("# Beams are numbered starting at 0");
			writer.println("# The sample values are " + sampleKind);
			writer.println("#");
			writeColumnNames(writer, names);
			List<String> row = new ArrayList<>(names.size());

			// The rows run from minIndex up to maxIndex minus 1.
			for (int i = minIndex; i < maxIndex; i++) {
				row.clear();
				// Range, m
				double depth = target.getFrame().toMeters(i);
				row.add(MathUtils.format("%.2f", depth));
				// Beams without a mask inside the span add no cell, matching the names list.
				// Masked beams write the frame value when the sample is masked and an empty cell
				// when it is not.
				for (int j = minBeam; j < maxBeam; j++) {
					SampleMask beam = beams[j];
					if (beam != null) {
						String value;
						if (beam.isMasked(i)) {
							value = MathUtils.format("%.2f", target.getFrame().getFrameGrid().getValue(j, i));
						} else {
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
