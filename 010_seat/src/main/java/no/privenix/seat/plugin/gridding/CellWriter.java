/*
 * Collects the grid cells for one span of pings and writes them out as one JSON file. The start
 * ping comes from the geometry info, setEndPing moves the end of the span, and writeJson fills a
 * GriddingRecord from both pings and the plugin settings. Jackson then writes the record into the
 * plugin's output directory.
 */
package no.privenix.seat.plugin.gridding;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import no.torteno.korona.data.e.h;
import no.torteno.korona.data.e.l;
import no.torteno.tools.f.g;
import no.torteno.tools.y;
import no.privenix.seat.plugin.gridding.output.GriddingRecord;

class CellWriter
{
	final l ping;
	private no.torteno.tools.e.c position;
	private l endPing;
	/**
	 * TreeMap keeps the cells in key order, so the JSON lists them in that order.
	 */
	final Map<Integer, GridCell> cells;
	final Set<Integer> cellIds;
	final CategorizationGriddingModule plugin;

	CellWriter(
		CategorizationGriddingModule plugin,
		h geometryInfo )
	{
		this.plugin = plugin;
		this.cells = new TreeMap<>();
		this.cellIds = new HashSet<>();

		this.ping = geometryInfo.b();
		this.position = ping.m();
		this.endPing = ping;
	}

	/**
	 * Also takes the position from this ping when the start ping gave null.
	 */
	final void setEndPing(l ping )
	{
		endPing = ping;

		if (position == null)
		{
			position = ping.m();
		}
	}

	final void writeJson()
	{
		Path file = plugin.r().d().b();
		Instant time = ping.p();

		GriddingRecord record = new GriddingRecord();

		record.file = file.getFileName().toString();
		record.time = DateTimeFormatter.ISO_INSTANT.format( time );
		record.vesselDistance = y.b(ping.l(), 100_000.0);
		record.pingNumber = ping.k();
		record.longitude = position != null ?
		    (y.b( position.a(), 100_000_000.0 )) :
		    Double.NaN;
		record.latitude = position != null ?
		    (y.b( position.b(), 100_000_000.0 )) :
		    Double.NaN;
		// Both span values are end minus start: k() values 1200 and 1250 give pingCount 50, and
		// j_() values 2000 and 7000 give duration 5.0.
		record.pingCount = (int) (endPing.k() - ping.k());
		record.duration = (float) ((endPing.j_() -
		    ping.j_()) /
		    1000.0F);
		record.distance = (float) (y.b(
			endPing.l() - ping.l(),
			100_000.0 ));
		// channelNumber is treated as one-based: 1 reads index 0 of the list.
		record.frequency = plugin.y()
		    .a()
		    .j()
		    .get( plugin.channelNumber - 1 )
		    .g();
		record.verticalResolution = plugin.verticalResolution.j();
		// The flatMap drops cells whose toResult is empty.
		record.cells = cells
			.values()
		    .stream()
		    .flatMap(cell -> cell
			.toResult()
						.stream() )
		    .collect( Collectors.toList() );

		Path outputFileName = plugin.outputDirectory
			.y()
			.resolve( file.getFileName() + "-" + CategorizationGriddingModule.TIME_FORMATTER.format( time ) + ".json" );

		try
		{
			ObjectMapper mapper = new ObjectMapper();

			ObjectWriter writer = plugin.prettyPrint.j() ?
				mapper.writerWithDefaultPrettyPrinter() :
			    mapper.writer();

			g.b(
				outputFileName,
				writer.writeValueAsBytes( record ) );
		}
		catch (IOException exception)
		{
			// Write failures are logged and not rethrown, so the caller continues.
			no.torteno.tools.j.d.b.log(
				no.torteno.tools.j.d.c,
				"Error writing " + outputFileName,
				exception );
		}
	}
}
