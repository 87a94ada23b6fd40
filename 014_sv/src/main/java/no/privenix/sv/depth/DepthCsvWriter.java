/*
 * Groups consecutive pings into records of a set ping count. For one channel, it gathers bottom
 * depth statistics and per-depth-bin Sv statistics, then writes them as CSV. process feeds each
 * ping's bottom depth into accumulator and its sample grid into every DepthBin. Once pingIndex
 * reaches the ping count, finishRecord turns the collected values into a Record and resets that
 * state. finish stores a last, partial group, and write prints the stored records, so write only
 * sees records made by earlier process and finish calls.
 */
package no.privenix.sv.depth;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import no.torteno.korona.computation.offset.OffsetKind;
import no.torteno.korona.computation.offset.OffsetParameters;
import no.torteno.korona.computation.offset.OffsetTable;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.MathUtils;
import no.torteno.tools.io.FileLoader;
import no.torteno.tools.range.FloatInterval;
import no.privenix.app.export.csv.ExportSettings;
import no.privenix.app.export.csv.ExportWriter;

import org.jetbrains.annotations.Nullable;

class DepthCsvWriter extends ExportWriter {
    private final DepthSettings settings;
    /**
     * Vertical offset of the selected channel, added to grid depths so samples line up with the
     * bin ranges; 0 when the offset table has no entry for the channel.
     */
    private final float offset;
    @Nullable
    private Instant lastTime;
    /**
     * Pings counted in the current record; finishRecord sets it back to 0.
     */
    private int pingIndex;
    private RangeStats accumulator = new RangeStats();
    /**
     * Ranges stay fixed for the whole export, but each bin is swapped for a fresh one after every
     * record.
     */
    private final List<DepthBin> bins = new ArrayList<>();
    private final List<Record> records = new ArrayList<>();

    DepthCsvWriter(DepthSettings settings, DataContext context) {
        this.settings = settings;
        var path = settings.getParameterFile(OffsetParameters.OFFSET_FILE);
        var verticalOffsets = new OffsetTable(
                OffsetKind.VERTICAL,
                FileLoader.load(path)
        );
        // The channel setting is one-based, so 1 is subtracted to index the setup's channel list.
        offset = verticalOffsets.lookup(context.getSetup().getChannels().get(settings.channel.getInt() - 1).getId())
                .orElse(0F);
        switch (settings.depthRangeType.getValue()) {
            case MANUAL:
                var list = settings.depthRanges.getValue();
                // Values are read as consecutive lo, hi pairs, so [10, 20, 30, 50] gives the bins
                // 10-20 and 30-50; the settings validator keeps the count even.
                for (var i = 0; i < list.size(); i += 2) {
                    var range = FloatInterval.of(list.get(i), list.get(i + 1));
                    bins.add(new DepthBin(range));
                }
                break;
            case REGULAR:
                var start = settings.depthRangeStart.getFloat();
                var size = settings.depthRangeSize.getFloat();
                for (var i = 0; i < settings.depthRangeCount.getInt(); i++) {
                    // Bins are adjacent and of equal size: start 0, size 10 and count 3 give 0-10,
                    // 10-20 and 20-30.
                    var range = FloatInterval.of(start +
                                    i * size,
                            start + (i + 1) * size
                    );
                    bins.add(new DepthBin(range));
                }
                break;
        }
    }

    @Override
    public void write(PrintWriter writer) {
        if (settings.parameterComment.isTrue()) {
            writer.print("#PingCount=" + settings.pingCount.getInt());
            if (settings.depthRangeType.getValue() == DepthRangeType.REGULAR) {
                writer.print(",DepthRangeStart=" + settings.depthRangeStart.formatValue());
                writer.print(",DepthRangeSize=" + settings.depthRangeSize.formatValue());
                writer.print(",DepthRangeCount=" + settings.depthRangeCount.getInt());
            }
            if (settings.svMeanThreshold.getValue().isPresent()) {
                writer.print(",SvMeanThreshold=" + settings.svMeanThreshold.formatValue());
            }
            writer.print('\n');
        }
        writer.print("date,time");
        if (settings.bottomMin.isTrue()) writer.print(",bottomMin");
        if (settings.bottomMax.isTrue()) writer.print(",bottomMax");
        if (settings.bottomMean.isTrue()) writer.print(",bottomMean");
        // Column count is the longest sv list among the records. Trailing empty bins are trimmed
        // per record, so deeper bins that never held values in any record get no columns.
        var binCount = records.stream()
                .mapToInt(entry -> entry.sv().size())
                .max()
                .orElse(0);
        // Label decimals follow the scale of the formatted bin size, so 2.5 gives %.1f. The scale
        // is clamped at 0 because a BigDecimal can report a negative scale.
        var format = "%." + Math.max(0, new BigDecimal(settings.depthRangeSize.formatValue()).scale()) + "f";
        for (var i = 0; i < binCount; i++) {
            var bin = bins.get(i);
            var range = formatValue(format, bin.range.lo) + "-" + formatValue(format, bin.range.hi);
            if (settings.svMin.isTrue()) {
                writer.print(",min" + range);
            }
            if (settings.svMax.isTrue()) {
                writer.print(",max" + range);
            }
            if (settings.svMean.isTrue()) {
                writer.print(",mean" + range);
            }
        }
        writer.print('\n');
        var bottomFormat = "%." + settings.bottomDecimalPlaces.getInt() + "f";
        var svFormat = "%." + settings.svDecimalPlaces.getInt() + "f";
        var lastDate = new AtomicReference<LocalDate>();
        records.forEach(entry -> {
            var time = ZonedDateTime.ofInstant(entry.time().truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC);
            var date = time.toLocalDate();
            // The date is only written when it changes from the previous record; other rows start
            // with the comma before the time.
            if (!date.equals(lastDate.get())) {
                lastDate.set(date);
                writer.print(ExportSettings.DATE_FORMAT.format(date));
            }
            writer.print(',');
            writer.print(ExportSettings.TIME_FORMAT.format(time));
            var bottom = entry.bottom().orElse(null);
            if (settings.bottomMin.isTrue()) {
                // An absent bottom value still prints its comma, leaving an empty field so the
                // later columns stay aligned.
                writer.print(',');
                if (bottom != null) writer.print(formatValue(bottomFormat, bottom.min()));
            }
            if (settings.bottomMax.isTrue()) {
                writer.print(',');
                if (bottom != null) writer.print(formatValue(bottomFormat, bottom.max()));
            }
            if (settings.bottomMean.isTrue()) {
                writer.print(',');
                if (bottom != null) writer.print(formatValue(bottomFormat, bottom.mean()));
            }
            // A record may hold fewer bins than binCount; its row then simply ends early.
            for (var optional : entry.sv()) {
                var sv = optional.orElse(null);
                if (settings.svMin.isTrue()) {
                    writer.print(',');
                    if (sv != null) writer.print(formatValue(svFormat, sv.min()));
                }
                if (settings.svMax.isTrue()) {
                    writer.print(',');
                    if (sv != null) writer.print(formatValue(svFormat, sv.max()));
                }
                if (settings.svMean.isTrue()) {
                    writer.print(',');
                    if (sv != null) writer.print(formatValue(svFormat, sv.mean()));
                }
            }
            writer.print('\n');
        });
    }

    private static String formatValue(String format, float value) {
        return MathUtils.removeTrailingZeros(MathUtils.format(format, value));
    }

    @Override
    protected void process(Ping ping) {
        pingIndex++;
        if (lastTime == null) {
            lastTime = ping.getTime();
        }
        // The bottom depth array is zero-based, hence the minus one. A depth of 0 or less counts
        // as no detected bottom and is kept out of the statistics.
        var bottomDepth = ping.getBottom().getDepths()[settings.channel.getInt() - 1];
        if (bottomDepth > 0) {
            accumulator.add(bottomDepth);
        }
        // getChannel takes the one-based channel directly, unlike the depth array.
        var grid = ping.getChannel(settings.channel.getInt());
        if (grid != null) {
            // Shifted by the offset so it is compared in the same depth frame as the bin ranges;
            // DepthBin subtracts the offset again to find grid indices.
            var start = grid.getStartDepth() + offset;
            // Without a detected bottom the bins extend to the end of the ping
            var end = bottomDepth > 0 ? bottomDepth : Float.POSITIVE_INFINITY;
            bins.forEach(bin -> bin.accumulate(grid, start, end, offset));
        }
        // A record is closed as soon as pingCount pings are seen, so each full record holds
        // exactly pingCount pings.
        if (pingIndex >= settings.pingCount.getInt()) {
            finishRecord();
        }
    }

    @Override
    public void finish() {
        // Stores the pings that arrived after the last full record, so a trailing partial group is
        // not lost.
        finishRecord();
    }

    private void finishRecord() {
        if (lastTime == null) {
            return;
        }
        // An empty threshold becomes negative infinity, so no bin is dropped for having a low
        // mean.
        var threshold = settings.svMeanThreshold.getValue().orElse(Float.NEGATIVE_INFINITY);
        var list = bins.stream()
                .map(bin -> bin.summarize(threshold))
                .collect(Collectors.toList());
        // Drop trailing bins that have no values
        while (!list.isEmpty() && MathUtils.lastOf(list).isEmpty()) {
            list.remove(list.size() - 1);
        }
        // The record takes the time of its first ping.
        records.add(new Record(lastTime, accumulator.result(), list));
        lastTime = null;
        pingIndex = 0;
        accumulator = new RangeStats();
        // A DepthBin's stats cannot be cleared, so each bin is rebuilt with the same range and the
        // next record starts empty.
        for (var i = 0; i < bins.size(); i++) bins.set(i, new DepthBin(bins.get(i).range));
    }
}
