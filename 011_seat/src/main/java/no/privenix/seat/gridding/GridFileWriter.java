/*
 * Collects the grid cells and the ping span for one output file and serializes them as an Echogram
 * json file. The span starts at the first frame's ping, and updateLastPing extends it. writeJson
 * builds the summary from the first and last pings together with the results of the cells.
 */
package no.privenix.seat.gridding;

import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.logging.Log;
import no.privenix.seat.korona.model.Echogram;

import org.jetbrains.annotations.Nullable;

class GridFileWriter {
    final Ping firstPing;
    @Nullable
    private GeoPoint position;
    private Ping lastPing;

    /**
     * The TreeMap keeps cells in ascending key order, which is the order their layers appear in
     * the json.
     */
    final Map<Integer, CellStatistics> cellsByIndex;
    final Set<Integer> touchedCells;
    final CategorizationGriddingTask gridding;

    GridFileWriter(CategorizationGriddingTask gridding, ChannelData firstFrame) {
        this.gridding = gridding;

        cellsByIndex = new TreeMap<>();
        touchedCells = new HashSet<>();

        firstPing = firstFrame.getPing();
        position = firstPing.getPosition();
        lastPing = firstPing;
    }

    final void updateLastPing(Ping ping) {
        lastPing = ping;

        if (position == null) {
            position = ping.getPosition();
        }
    }

    final void writeJson() {
        Path path = gridding.getDataSource().getCurrentFile();
        Instant startTimestamp = firstPing.getTime();

        Echogram data = new Echogram();
        data.file = path.getFileName().toString();
        data.time = startTimestamp.toString();
        // Distances are rounded with MathUtils.round at factor 100000, and coordinates at factor
        // 100000000.
        data.vesselDistance = MathUtils.round(firstPing.getDistance(), 100_000.0);
        data.pingNumber = firstPing.getPingNumber();
        data.longitude = position != null ? MathUtils.round(position.getLongitude(), 100_000_000.0) : Double.NaN;
        data.latitude = position != null ? MathUtils.round(position.getLatitude(), 100_000_000.0) : Double.NaN;
        // Counts intervals, not pings: first 100 and last 159 give 59.
        data.pingCount = lastPing.getPingNumber() - firstPing.getPingNumber();
        // Converts the millisecond difference to seconds; for example, 60500 ms gives 60.5.
        data.duration = (lastPing.getTimeMillis() - firstPing.getTimeMillis()) / 1000.0f;
        data.distance = (float) MathUtils.round(lastPing.getDistance() - firstPing.getDistance(), 100_000.0);
        // channelNumber is one-based, hence the minus one when indexing the setup's channel list.
        data.frequency = gridding.getContext().getSetup().getChannels()
                .get(gridding.channelNumber - 1)
                .getFrequency();
        data.verticalResolution = gridding.module.verticalGridSize.getValue();
        // The flatMap drops cells whose toResult is empty.
        data.cells = cellsByIndex.values().stream()
                .flatMap(cell -> cell.toResult().stream())
                .toList();

        Path reportFile = gridding.outputPath.resolve(path.getFileName() + "-" +
                CategorizationGridding.FILE_TIMESTAMP_FORMAT.format(startTimestamp) + ".json");

        try {
            JsonMapper mapper = new JsonMapper();
            ObjectWriter writer = gridding.module.prettyPrint.getValue() ? mapper.writerWithDefaultPrettyPrinter() : mapper.writer();

            Files.write(reportFile, writer.writeValueAsBytes(data));
        } catch (IOException exc) {
            // The failure is logged and not rethrown, so the caller carries on.
            Log.LOGGER.log(Level.SEVERE, "Error writing " + reportFile, exc);
        }
    }
}
