/*
 * Groups incoming records into buckets of pingCount records and renders the buckets as CSV.
 * accumulate feeds one RangeStatistics per depth range. When a bucket fills or flush is called,
 * flushBucket stores a TimestampRecord holding each range's RangeSummary and starts fresh
 * statistics. write prints a header with five columns per range, then one row per stored bucket,
 * with values in range order.
 */
package no.privenix.lsss.analysis;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.e.a.a.b;
import no.torteno.korona.data.e.a.a.g;
import no.torteno.korona.data.e.f;
import no.torteno.tools.p.i;
import no.torteno.tools.v;
import no.privenix.lsss.BaseAnalysisModule;
import no.privenix.lsss.ResultWriter;

import org.jetbrains.annotations.Nullable;

/**
 * Aggregates results and writes them to a CSV string
 */
final class CsvResultWriter extends ResultWriter {
    private final EggsAndLarvaeAnalysisModule module;
    @Nullable
    private Instant bucketStart;
    private int samples;
    private final List<RangeStatistics> ranges = new ArrayList<>();
    /**
     * Never cleared, so write prints every bucket closed since this writer was created.
     */
    private final List<TimestampRecord> buckets = new ArrayList<>();


    CsvResultWriter(EggsAndLarvaeAnalysisModule module) {
        this.module = module;
        // Values are read in pairs: [10, 20, 30, 50] gives two ranges, one built from 10 and 20
        // and one from 30 and 50. An odd count would make get(index + 1) throw; the depthRanges
        // validator reports odd counts as an error.
        List<Float> rangeValues = module.depthRanges.l();
        for (int index = 0; index < rangeValues.size(); index += 2) {
            i range = i.b(rangeValues.get(index), rangeValues.get(index + 1));
            ranges.add(new RangeStatistics(range));
        }
    }


    @Override
    public void write(PrintWriter pw) {
        pw.print("date,time");
        ranges.forEach(range -> {
            String s = v.d(range.range.c) + "-" + v.d(range.range.d);
            pw.print(",mean" + s);
            pw.print(",sigma" + s);
            pw.print(",spectreMean" + s);
            pw.print(",spectreSigma" + s);
            pw.print(",slope" + s);
        });
        pw.print('\n');

        // For example, decimalPlaces 2 gives "%.2f" for the mean and spectral mean. Sigma always
        // uses one decimal, and spectral sigma and slope use one-decimal scientific notation.
        String depthFormat = "%." + module.decimalPlaces.l() + "f";
        // This is an AtomicReference because the lambda cannot reassign a local. The date appears
        // only on the first row of each UTC day, and later rows of that day leave the date cell
        // empty.
        AtomicReference<LocalDate> latestDate = new AtomicReference<>();
        buckets.forEach(bucket -> {
            Instant timestamp = bucket.time.truncatedTo(ChronoUnit.SECONDS);
            ZonedDateTime dateTime = ZonedDateTime.ofInstant(timestamp, ZoneOffset.UTC);
            LocalDate date = dateTime.toLocalDate();
            if (!date.equals(latestDate.get())) {
                latestDate.set(date);
                pw.print(BaseAnalysisModule.dateFormat.format(date));
            }
            pw.print(',');
            pw.print(BaseAnalysisModule.timeFormat.format(dateTime));

            bucket.values.forEach(value -> {
                pw.print(',');
                pw.print(v.b(v.a(depthFormat, value.mean())));
                pw.print(',');
                pw.print(v.b(v.a("%.1f", value.sigma())));
                pw.print(',');
                pw.print(v.b(v.a(depthFormat, value.spectralMean())));
                pw.print(',');
                pw.print(v.b(v.a("%.1e", value.spectralSigma())));
                pw.print(',');
                pw.print(v.b(v.a("%.1e", value.slope())));
            });
            pw.print('\n');
        });
    }


    @Override
    protected void accumulate(f dataRecord) {
        samples++;
        if (bucketStart == null)
            bucketStart = dataRecord.p();

        g slice = dataRecord.b(module.channel.g());
        b grid = dataRecord.c(module.channel.g());
        // A record that lacks either one still counts toward the bucket size but adds no data.
        if (slice != null && grid != null)
            ranges.forEach(range -> range.accumulate(slice, grid));

        // With pingCount 10, the tenth record since the last flush closes the bucket.
        if (samples >= module.pingCount.g())
            flushBucket();
    }


    @Override
    public void flush() {
        flushBucket();
    }


    /**
     * Returns early when no record has arrived since the last flush, so repeated flush calls add
     * no empty rows.
     */
    private void flushBucket() {
        if (bucketStart == null)
            return;

        TimestampRecord record = new TimestampRecord(bucketStart);
        ranges.forEach(range -> record.values.add(range.summarize()));
        buckets.add(record);

        bucketStart = null;
        samples = 0;
        ranges.replaceAll(rangeStatistics -> new RangeStatistics(rangeStatistics.range));
    }
}
