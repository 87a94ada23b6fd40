/*
 * Splits the ping stream into windows of a configured number of pings. Each window's power and
 * broadband data from one channel go into one accumulator per configured depth layer. When a
 * window closes, it stores one record with a summary for each layer. A window closes when the ping
 * count reaches the limit or when flushResult is called, and closing resets the accumulators.
 * writeResult renders every stored record as one CSV row with five columns per layer.
 */
package no.privenix.analysis.layers;

import java.io.PrintWriter;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.torteno.tools.range.FloatRange;
import no.privenix.analysis.AbstractPingAnalysis;
import no.privenix.analysis.AnalysisOutput;

import org.jspecify.annotations.Nullable;

/**
 * Summarizes power and broadband data in depth layers over windows of pings.
 */
final class LayerSummaryAnalysis extends AnalysisOutput {
    private final EggsAndLarvaeModule module;
    private @Nullable Instant windowStart;
    private int pingCount;
    private final List<LayerAccumulator> layers = new ArrayList<>();
    private final List<LayerRecord> records = new ArrayList<>();
    
    LayerSummaryAnalysis(EggsAndLarvaeModule module) {
        this.module = module;
        // layerRanges is a flat list read in pairs, so it must hold an even number of values; for
        // example [0, 10, 10, 20] gives the layers 0-10 and 10-20, and ofUnsorted accepts each
        // pair in either order.
        List<Float> rangeList = module.layerRanges.getValue();
        for (int i = 0; i < rangeList.size(); i += 2) {
            FloatRange range = FloatRange.ofUnsorted(rangeList.get(i), rangeList.get(i+1));
            layers.add(new LayerAccumulator(range));
        }
    }
    
    @Override
    public void writeResult(PrintWriter csv) {
        // The header's column order (five per layer, in layer order) must match the values written
        // per record below.
        csv.print("date,time");
        layers.forEach(l -> {
            String rangeTag = Utils.toString(l.range.min()) + "-" + Utils.toString(l.range.max());
            csv.print(",mean" + rangeTag);
            csv.print(",sigma" + rangeTag);
            csv.print(",spectreMean" + rangeTag);
            csv.print(",spectreSigma" + rangeTag);
            csv.print(",slope" + rangeTag);
        });
        csv.print('\n');
        // mean and spectreMean use the configured number of decimals; sigma always uses one
        // decimal, and spectreSigma and slope use scientific notation with one decimal.
        String format = "%." + module.decimals.getValue() + "f";
        
        // The reference lets the lambda remember the previous row's date; the date is printed only
        // on the first row of each UTC day, and later rows leave the date column empty but still
        // start with a comma.
        AtomicReference<LocalDate> dateOfPreviousPing = new AtomicReference<>();
        records.forEach(r -> {
            LocalDateTime ldt = LocalDateTime.ofInstant(r.getTime(), ZoneOffset.UTC);
            LocalDate date = ldt.toLocalDate();
            if (!date.equals(dateOfPreviousPing.get())) {
                dateOfPreviousPing.set(date);
                csv.print(AbstractPingAnalysis.dateFormat.format(date));
            }
            csv.print(',');
            csv.print(AbstractPingAnalysis.timeFormat.format(ldt));
            
            r.getLayers().forEach(s -> {
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format(format, s.mean())));
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format("%.1f", s.sigma())));
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format(format, s.spectreMean())));
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format("%.1e", s.spectreSigma())));
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format("%.1e", s.slope())));
            });
            csv.print('\n');
        });
    }

    /**
     * Collects ping samples and starts a new summary window when the configured interval is reached.
     */
    @Override
    protected void processPing(Ping ping) {
        pingCount++;
        // A record's time is the instant of the first ping in its window.
        if (windowStart == null) {
            windowStart = ping.getInstant();
        }
        
        int channel = module.channel.getIntValue();
        PowerData pd = ping.getPowerData(channel);
        BroadbandData bd = ping.getBroadbandData(channel);

        // A ping missing either kind of data on the channel still counts toward the window but
        // adds nothing to the layers.
        if (pd != null && bd != null) {
            layers.forEach(l -> l.add(pd, bd));
        }
        
        // With windowPings set to 10, the tenth ping of a window closes it.
        if (pingCount >= module.windowPings.getIntValue()) {
            closeWindow();
        }
    }

    @Override
    public void flushResult() {
        closeWindow();
    }

    /**
     * Converts the accumulated layer data into a summary and starts the next window.
     */
    private void closeWindow() {
        // If no ping arrived since the last close, no record is added, so a flush right after a
        // full window adds no empty row.
        if (windowStart == null) {
            return;
        }
        
        List<LayerSummary> results = layers.stream().map(LayerAccumulator::summarize).toList();
        LayerRecord result = new LayerRecord(windowStart, results);
        records.add(result);
        
        windowStart = null;
        pingCount = 0;
        // Fresh accumulators over the same ranges start the next window empty.
        layers.replaceAll(a -> new LayerAccumulator(a.range));
    }
    
}
