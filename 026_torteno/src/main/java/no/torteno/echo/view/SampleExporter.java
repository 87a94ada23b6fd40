/*
 * Exports the sample values covered by the given schools' masks to text files, one file per school
 * and ping. The single option chooses between the selected ping only and every ping found in any
 * of those schools' masks. Each such ping is fetched from the registry's default plan and written
 * for every school that has a mask in it. Each file lists the range and one column per beam that
 * has a sector, over the smallest sample window covering all those sectors.
 */
package no.torteno.echo.view;

import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.model.sector.Sector;
import no.torteno.lsss.Application;
import no.torteno.lsss.core.export.ExportFile;
import no.torteno.lsss.core.export.Exporter;
import no.torteno.profos.data.ping.Attribute;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.SampleKind;
import no.torteno.profos.data.ping.mask.AttributeData;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.Progress;
import no.torteno.tools.TextUtils;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.event.Listener;
import no.torteno.tools.options.BooleanOption;
import no.torteno.tools.options.Option;
import no.torteno.tools.options.OptionId;

public class SampleExporter extends Exporter {
	public final BooleanOption allPingsOption;

	private final SchoolRegistry2 schools;
	/**
	 * The schools whose masks are exported.
	 */
	private final Collection<School> pings;
	private final PingSample selectedPing;
	private final SampleKind valueType;

	public SampleExporter(Application owner,
			SchoolRegistry2 schools, Collection<School> pings, PingSample ping, SampleKind valueType
	) {
		super(owner, new OptionId("ProfosSchoolSamples"),
				"Samples in school");

		allPingsOption = new BooleanOption(new OptionId("AllPings", "All pings"),
				false,
				""
		);
		this.schools = schools;
		this.pings = pings;
		this.selectedPing = ping;
		this.valueType = valueType;
	}

	@Override
	protected List<? extends Option<?>> getOptions() {
		return ImmutableList.of(
				allPingsOption
		);
	}

	@Override
	protected void export(CancelToken cancel, Progress progress) {
		Set<Attribute> attributes;
		// With the option on, the attributes are the union of all given schools' mask keys, and
		// the set merges duplicates.
		if (allPingsOption.getValue()) {
			attributes = pings.stream()
					.flatMap(s -> s.getMask().asMap().keySet().stream())
					.collect(Collectors.toSet());
		} else {
			attributes = Collections.singleton(selectedPing.getAttribute());
		}

		// There is one progress step per ping. Cancellation is checked before each ping, so a
		// cancel keeps the files already written for earlier pings.
		Listener step = progress.steps(attributes.size());
		for (Attribute pa : attributes) {
			if (cancel.isCancelled()) {
				return;
			}
			step.listen();

			PingSample ping = schools.getDefaultPlan().getPing(pa);

			for (School s : pings) {
				writeSchoolPing(s, ping);
			}
		}
	}

	private void writeSchoolPing(School school, PingSample ping) {
		AttributeData mask = school.getMask().get(ping.getAttribute());
		// A school without a mask for this ping gets no file.
		if (mask == null) {
			return;
		}
		ExportFile file = new ExportFile("Samples", ".txt");
		prepareFiles("_School_" + school.getNumber() + "_Ping_" + ping.getAttribute().getId().replace('/', '_'), file);

		List<String> header = new ArrayList<>();

		header.add("Range[m]");

		Sector[] sectors = mask.getSectors();

		// The beam bound is exclusive (s + 1) and the sample bound inclusive (the last index), and
		// the loops below follow both. If every sector is null, the sample bounds stay crossed and
		// no rows are written.
		int firstBeam = Integer.MAX_VALUE;
		int lastBeam = Integer.MIN_VALUE;
		int firstSample = Integer.MAX_VALUE;
		int lastSample = Integer.MIN_VALUE;
		for (int s = 0; s < sectors.length; ++s) {
			Sector sector = sectors[s];
			if (sector == null) {
				continue;
			}

			// A header column is added only for a non-null sector, and the rows skip the same
			// sectors.
			header.add("Beam" + s + "[dB re m2]");
			firstBeam = Math.min(firstBeam, s);
			lastBeam = Math.max(lastBeam, s + 1);

			int[] range = sector.getSamples().getIndices();
			firstSample = Math.min(firstSample, range[0]);
			lastSample = Math.max(lastSample, range[range.length - 1]);
		}

		try (PrintWriter out = file.openWriter()) {
			writeVersion(out, "1.7.1");

			out.println("# School id: " + school.getNumber());
			out.println("# Ping: " + ping.getAttribute().getId());
			out.println("# Beams are numbered starting at 0");
			out.println("# The sample values are " + valueType);
			out.println("#");

			writeHeader(out, header);

			List<String> row = new ArrayList<>(header.size());
			for (int sample = firstSample; sample <= lastSample; ++sample) {
				row.clear();

				double sv = ping.getData().getRange(sample);
				row.add(TextUtils.format("%.2f", sv));

				// Example: with sectors only at beams 2 and 4, firstBeam is 2 and lastBeam 5. Beam
				// 3 is skipped, so each row holds the range plus two values, matching the Beam2
				// and Beam4 headers.
				for (int beam = firstBeam; beam < lastBeam; ++beam) {
					Sector sector = sectors[beam];
					if (sector == null) {
						continue;
					}

					// A beam whose sector lacks this sample gets an empty cell, which keeps the
					// columns aligned.
					String value = sector.contains(sample)
							? TextUtils.format("%.2f", ping.getData().getValues().get(beam, sample))
							: ""
							;
					row.add(value);
				}

				writeRow(out, row);
			}
		}
	}
}
