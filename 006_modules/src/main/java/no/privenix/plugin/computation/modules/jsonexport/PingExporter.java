/*
 * Collects one horizontal group of pings, from the ping given at construction to the latest one
 * passed to updateLastPing, with a CellAccumulator per depth key. export builds a PingSummary from
 * these and writes it as a JSON file into the computation's output directory. Because the cells
 * map is a TreeMap, the exported cells come out in ascending key order.
 */
package no.privenix.plugin.computation.modules.jsonexport;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.misc.JsonUtils;
import no.torteno.tools.time.TimeUtils;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.plugin.computation.modules.jsonexport.model.PingSummary;

import org.jspecify.annotations.Nullable;

final class PingExporter {

	final PingComputation computation;

	final Map<Integer, CellAccumulator> cellsByDepth;

	final Set<Integer> visitedDepths;

	final PingIndex firstPing;

	private PingIndex lastPing;

	private @Nullable GeoPoint position;

	PingExporter(PingComputation computation, Ping ping) {
		this.computation = Objects.requireNonNull(computation);
		this.cellsByDepth = new TreeMap<>();
		this.visitedDepths = new HashSet<>();
		this.firstPing = ping.getPingIndex();
		// The first ping may have no position; updateLastPing then takes the position of the first
		// later ping that has one.
		this.position = this.firstPing.getGeographicalPosition();
		this.lastPing = this.firstPing;
	}

	final void updateLastPing(PingIndex pingIndex) {
		this.lastPing = pingIndex;
		if (this.position == null) {
			this.position = pingIndex.getGeographicalPosition();
		}
	}

	final void export() {
		var inputFile = computation.getComputationContext().getPingReader().getFile();
		var time = this.firstPing.getInstant();

		var summary = new PingSummary();
		summary.file = inputFile.getFileName().toString();
		summary.time = time.toString();
		summary.vesselDistance = MathUtils.round(this.firstPing.getVesselDistance(), 1e5);
		summary.pingNumber = firstPing.getPingNumber();
		// Longitude and latitude are NaN when no ping in the group had a position.
		summary.longitude = this.position != null ? MathUtils.round(this.position.getLongitude(), 1e8) : Double.NaN;
		summary.latitude = this.position != null ? MathUtils.round(this.position.getLatitude(), 1e8) : Double.NaN;
		// This is the difference of ping numbers: first 100 and last 159 give 59, and a single
		// ping gives 0.
		summary.pingCount = (int) (this.lastPing.getPingNumber() - this.firstPing.getPingNumber());
		summary.duration = (float) TimeUtils.toSeconds(this.firstPing.getInstant(), this.lastPing.getInstant());
		summary.distance = (float) MathUtils.round(this.lastPing.getVesselDistance() - this.firstPing.getVesselDistance(), 1e5);
		summary.frequency = this.computation.getPingConfiguration()
				.getRawFileConfiguration()
				.getTransducers()
				.get(this.computation.transducerIndex - 1)
				.getFrequency();
		summary.verticalResolution = this.computation.module.verticalGridSize.getFloatValue();
		// Cells whose toSummary is empty, meaning no non-zero category share, are dropped from the
		// list.
		summary.cells = this.cellsByDepth
				.values()
				.stream()
				.flatMap(x -> x.toSummary().stream())
				.toList();

		// The file name is the input file name, a dash, the first ping's time in the module's
		// format, then ".json".
		var output = this.computation.outputDir.resolve(inputFile.getFileName() + "-" + JsonExportModule.timestampFormat.format(time) + ".json");
		try {
			JsonUtils.writeValue(
					output,
					summary,
					this.computation.module.prettyPrint.getBooleanValue());
		} catch (IOException ex) {
			// A write error is only logged, so processing carries on without this file.
			Log.global.log(Log.SILENT_WARNING, "Error writing " + output, ex);
		}
	}

}
