/*
 * Groups pings into buckets of pingCount pings and writes the minimum, maximum and mean of each
 * configured depth range on one channel as CSV. reset turns the flat depthRanges list into one
 * RangeAccumulator per lo/hi pair. processPing feeds the channel's data to every accumulator and
 * closes the bucket once pingCount pings are counted, and endOfInput flushes any partial bucket.
 * closeBucket copies each accumulator's stats into a TimeBucket stamped with the bucket's first
 * ping time and then swaps in fresh accumulators. writeCsv prints one column group per range and
 * one row per bucket, and it relies on ranges and each bucket's stats sharing the same order.
 */
package no.privenix.remote.stats;

import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.MathUtils;
import no.privenix.remote.analysis.BaseAnalysisModule;

import org.jetbrains.annotations.Nullable;

public class DepthRangeWriter extends BaseAnalysisModule {
    public final SeparatorParameter settings = SeparatorParameter.line();

    public final IntParameter channel = new IntParameter(new ParameterName("Channel"), 1, Unit.NONE, "",
        Validators.atLeast(1));
    public final IntParameter pingCount = new IntParameter(new ParameterName("PingCount"), 10, Unit.COUNT,
        "", Validators.atLeast(1));
    /**
     * Read as lo/hi pairs, so the default 10, 20 gives one range from 10 to 20 m;
     * validateDepthRanges rejects an odd count such as 10, 20, 30.
     */
    public final ValueParameter<List<Float>> depthRanges = new ValueParameter<>(
        new ParameterName("DepthRanges"), ImmutableList.of(10f, 20f),
        Unit.METRES, "Comma separated list of min and max depths",
        Converters.list(Converters.FLOAT), DepthRangeWriter::validateDepthRanges);

    public final SeparatorParameter rangeSettings = SeparatorParameter.line();
    public final BooleanParameter minEnabled = new BooleanParameter(new ParameterName("Min"), true, "");
    public final BooleanParameter maxEnabled = new BooleanParameter(new ParameterName("Max"), true, "");
    public final BooleanParameter meanEnabled = new BooleanParameter(new ParameterName("Mean"), true, "");

    public final SeparatorParameter depthSettings = SeparatorParameter.line();
    public final BooleanParameter commentEnabled = new BooleanParameter(new ParameterName("ParameterComment"), false,
        "Add comment with parameters");
    public final IntParameter decimalPlaces = new IntParameter(new ParameterName("DecimalPlaces"), 0,
        Unit.COUNT, "", Validators.atLeast(0));
    /**
     * When empty, every row prints its values; when set, a row keeps its values only if at least
     * one range mean reaches it.
     */
    public final FloatParameter meanThreshold = new FloatParameter(new ParameterName("MeanThreshold"),
        Optional.empty(), Unit.DECIBELS, "");

    @Nullable
    private Instant firstTime;
    private int pingsCollected;

    /**
     * Holds one accumulator per depth pair in depthRanges order; both the header columns and every
     * bucket's stats follow this order.
     */
    private final List<RangeAccumulator> ranges = new ArrayList<>();

    /**
     * Holds the finished buckets in the order they were closed; reset clears them only when
     * getEnabled() returns true.
     */
    private final List<TimeBucket> buckets = new ArrayList<>();

    @Override
    public void writeCsv(PrintWriter stream) {
        if (commentEnabled.isTrue()) {
            stream.print("#PingCount=" + pingCount.getInt());
            stream.print('\n');
        }

        stream.print("date,time");

        ranges.forEach(accumulator -> {
            final String range = MathUtils.format(accumulator.range.lo) + '-'
                + MathUtils.format(accumulator.range.hi);

            if (minEnabled.isTrue()) {
                stream.print(",min" + range);
            }

            if (maxEnabled.isTrue()) {
                stream.print(",max" + range);
            }

            if (meanEnabled.isTrue()) {
                stream.print(",mean" + range);
            }
        });

        stream.print('\n');

        // For example, decimalPlaces 2 gives "%.2f"; removeTrailingZeros is then applied to each
        // formatted value.
        final String format = "%." + decimalPlaces.getInt() + 'f';
        // The lambda below needs a mutable holder. Because it starts out null, the first row
        // always prints its date.
        final AtomicReference<LocalDate> lastDate = new AtomicReference<>();

        buckets.forEach(bucket -> {
            // The bucket start is cut to whole seconds and shown in UTC, so the date column
            // changes at UTC midnight.
            ZonedDateTime time = ZonedDateTime.ofInstant(bucket.start.truncatedTo(ChronoUnit.SECONDS),
                ZoneOffset.UTC);
            LocalDate date = time.toLocalDate();

            // The date is only written when it differs from the previous row
            if (!date.equals(lastDate.get())) {
                lastDate.set(date);
                stream.print(date);
            }

            // The comma is always written, so the time stays in the second column even when the
            // date is left blank.
            stream.print(',');
            stream.print(time.toLocalTime());

            // Values are left empty unless some range's mean reaches the threshold
            final boolean printValues = meanThreshold.getValue()
                .map(v -> bucket.stats.stream().anyMatch(range -> range.mean >= v))
                .orElse(true);

            bucket.stats.forEach(stats -> {
                if (minEnabled.isTrue()) {
                    // The separator is printed even when the value is suppressed, so suppressed
                    // rows keep the same column count as the header.
                    stream.print(',');

                    if (printValues) {
                        stream.print(MathUtils.removeTrailingZeros(MathUtils.format(format, stats.min)));
                    }
                }

                if (maxEnabled.isTrue()) {
                    stream.print(',');

                    if (printValues) {
                        stream.print(MathUtils.removeTrailingZeros(MathUtils.format(format, stats.max)));
                    }
                }

                if (meanEnabled.isTrue()) {
                    stream.print(',');

                    if (printValues) {
                        stream.print(MathUtils.removeTrailingZeros(MathUtils.format(format, stats.mean)));
                    }
                }
            });

            stream.print('\n');
        });
    }

    @Override
    protected void reset() {
        // The superclass reset runs before any of this module's own state is cleared.
        super.reset();

        firstTime = null;
        pingsCollected = 0;

        ranges.clear();

        List<Float> bounds = depthRanges.getValue();

        // validateDepthRanges guarantees an even size, so idx + 1 always stays inside the list.
        for (int idx = 0; idx < bounds.size(); idx += 2) {
            final FloatInterval range = FloatInterval.of(bounds.get(idx), bounds.get(idx + 1));
            ranges.add(new RangeAccumulator(range));
        }

        if (getEnabled()) {
            buckets.clear();
        }
    }

    protected void processPing(Ping data) {
        // Every ping counts toward the bucket, including pings where the channel is missing.
        pingsCollected++;

        if (firstTime == null) {
            firstTime = data.getTime();
        }

        final ChannelData ping = data.getChannel(channel.getInt());

        // When the channel is absent, no values are added, but the ping still counts toward
        // pingCount.
        if (ping != null) {
            ranges.forEach(accumulator -> accumulator.accumulate(ping));
        }

        // With pingCount 10, the tenth ping closes the bucket. Using >= also closes a bucket at
        // once if pingCount is lowered below the current count.
        if (pingsCollected >= pingCount.getInt()) {
            closeBucket();
        }
    }

    protected void endOfInput() {
        // This flushes a partial bucket. If no ping has arrived since the last close, firstTime is
        // null and nothing is added.
        closeBucket();
    }

    // Stores the statistics of the pings collected so far and starts a new bucket
    private void closeBucket() {
        if (firstTime == null) {
            return;
        }

        TimeBucket bucket = new TimeBucket(firstTime);

        // Stats are appended in ranges order, which keeps them aligned with the header columns.
        ranges.forEach(accumulator -> bucket.stats.add(accumulator.toStats()));

        buckets.add(bucket);
        firstTime = null;
        pingsCollected = 0;

        // Each accumulator is replaced with a fresh one over the same interval. Keeping the list's
        // length and order means the next bucket starts from empty min, max, sum and count.
        for (int idx = 0; idx < ranges.size(); idx++) {
            ranges.set(idx, new RangeAccumulator(ranges.get(idx).range));
        }
    }

    private static String validateDepthRanges(List<Float> bounds) {
        // A null return means the list is valid; a non-null string is the error message.
        if (bounds.size() % 2 != 0) {
            return "Must be an even number of values";
        }
        else {
            return null;
        }
    }
}
