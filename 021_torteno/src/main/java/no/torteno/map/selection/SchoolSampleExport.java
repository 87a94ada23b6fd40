/*
 * Exports sample values to text files, one file for each school and each chosen ping at which the
 * school has beams. Each file has one row per sample index, giving its range and one column for
 * each beam in the school's selection. With allPings off only the selected ping is exported;
 * otherwise every ping of any of the schools is. File names carry the school id and the ping
 * label.
 */
package no.torteno.map.selection;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.util.ranges.SampleRange;
import no.torteno.lsss.api.export.ExportFile;
import no.torteno.lsss.api.export.Exporter;
import no.torteno.profos.data.ping.Ping;
import no.torteno.profos.data.ping.PingKey;
import no.torteno.profos.data.ping.SampleValueType;
import no.torteno.profos.data.ping.beams.BeamSelection;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.Progress;
import no.torteno.tools.TextUtil;
import no.torteno.tools.concurrent.Cancellation;
import no.torteno.tools.events.Listener;
import no.torteno.tools.options.BooleanOption;
import no.torteno.tools.options.DisplayName;
import no.torteno.tools.options.Option;

public final class SchoolSampleExport extends Exporter {
	/** Whether samples are exported for all pings of the schools instead of only the selected ping. */
	public final BooleanOption allPings = new BooleanOption(
			new DisplayName("AllPings", "All pings"), false);
	private final SchoolRegistry dataset;
	private final Collection<School> schools;
	private final Ping selectedPing;
	private final SampleValueType sampleValues;

	public SchoolSampleExport(ProfosPlugin plugin, SchoolRegistry dataset, Collection<School> schools,
			Ping selectedPing, SampleValueType sampleValues) {
		super(plugin, new DisplayName("ProfosSchoolSamples", "Profos school samples"), "Samples in school");
		this.dataset = dataset;
		this.schools = schools;
		this.selectedPing = selectedPing;
		this.sampleValues = sampleValues;
	}

	@Override
	protected List<? extends Option<?>> options() {
		return List.of(allPings);
	}

	@Override
	protected void exportSamples(Cancellation cancellation, Progress progressSource) {
		Set<PingKey> times;
		if (allPings.isSelected()) {
			// This is the union of ping keys over all schools, so a ping shared by several schools
			// is visited once. The iteration order of a toSet result is not specified.
			times = schools.stream().flatMap(s -> s.pingBeams().asMap().keySet().stream())
					.collect(Collectors.toSet());
		} else {
			times = Set.of(selectedPing.key());
		}
		Listener progress = progressSource.steps(times.size());
		for (PingKey time : times) {
			if (cancellation.isCancelled())
				break;
			progress.listen();
			// Each ping is looked up once and written for every school; writeSampleFile skips
			// schools with no beams at that ping.
			Ping ping = dataset.pings().get(time);
			for (School school : schools) {
				writeSampleFile(school, ping);
			}
		}
	}

	private void writeSampleFile(School school, Ping ping) {
		BeamSelection beams = school.pingBeams().get(ping.key());
		if (beams == null)
			return;
		ExportFile file = new ExportFile("Samples", ".txt");
		// Slashes in the ping label are replaced with underscores so the label stays a single
		// file-name part.
		prepareFiles("_School_" + school.id() + "_Ping_" + ping.key().label().replace('/', '_'), new ExportFile[]{file});
		List<String> header = new ArrayList<>();
		header.add("Range[m]");
		SampleRange[] sampleRanges = beams.ranges();

		// The bounds span all non-null beam ranges: beams form the half-open range [minBeam,
		// maxBeam) and samples the closed range [minSample, maxSample]. For example, ranges at
		// beams 3 and 5 give minBeam 3 and maxBeam 6.
		int minBeam = Integer.MAX_VALUE;
		int maxBeam = Integer.MIN_VALUE;
		int minSample = Integer.MAX_VALUE;
		int maxSample = Integer.MIN_VALUE;

		for (int i = 0; i < sampleRanges.length; i++) {
			SampleRange beam = sampleRanges[i];
			if (beam == null)
				continue;
			header.add("Beam" + i + "[dB re m2]");
			minBeam = Math.min(minBeam, i);
			maxBeam = Math.max(maxBeam, i + 1);
			int[] indices = beam.indexSet().toArray();
			// The first and last entries of each beam's index array are used as its lowest and
			// highest sample.
			minSample = Math.min(minSample, indices[0]);
			maxSample = Math.max(maxSample, indices[indices.length - 1]);
		}

		try (PrintWriter exporter = file.openWriter()) {
			writeFileHeader(exporter, "1.7.1");
			exporter.println("# School id: " + school.id());
			exporter.println("# Ping: " + ping.key().label());
			exporter.println("# Beams are numbered starting at 0");
			exporter.println("# The sample values are " + sampleValues);
			exporter.println("#");
			writeColumnHeaders(exporter, header);
			List<String> line = new ArrayList<>(header.size());

			// Each row covers one sample index over the whole span. A beam that does not contain
			// the sample gets an empty cell, so the cells stay under their headers.
			for (int sample = minSample; sample <= maxSample; sample++) {
				line.clear();
				double range = ping.samples().rangeOf(sample);
				line.add(TextUtil.format("%.2f", new Object[]{range}));
				for (int beam = minBeam; beam < maxBeam; beam++) {
					SampleRange beamSamples = sampleRanges[beam];
					// Null beams are skipped here as in the header loop, so row cells and header
					// columns match.
					if (beamSamples == null)
						continue;
					String value = "";
					if (beamSamples.contains(sample)) {
						value = TextUtil.format("%.2f",
								new Object[]{ping.samples().values().get(beam, sample)});
					}
					line.add(value);
				}
				writeRow(exporter, line);
			}
		}
	}
}
