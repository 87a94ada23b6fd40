/*
 * Collects every accepted RegionInfoDatagram found on processed pings and keeps them in arrival
 * order. writeResult prints one CSV row per datagram, giving its UTC date and time followed by
 * whichever of Sv, length, height and area the module enables. Rows need no windowing, so
 * flushResult has nothing to do.
 */
package no.privenix.analysis.regions;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.datagrams.RegionInfoDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.Utils;
import no.privenix.analysis.AbstractPingAnalysis;
import no.privenix.analysis.AnalysisOutput;

/**
 * Collects accepted region datagrams and writes their Sv, length, height or area.
 */
final class RegionSvOutput extends AnalysisOutput {
    private final SchoolAnalysisModule module;
    private final List<RegionInfoDatagram> datagrams;
    
    RegionSvOutput(SchoolAnalysisModule module) {
        this.module = module;
        datagrams = new ArrayList<>();
    }

    /**
     * Writes the collected region summaries in CSV format.
     *
     * @param csv CSV result writer
     */
    @Override
    public void writeResult(PrintWriter csv) {
        csv.print("date,time");
        // The four include flags are checked here for the header and again for every row, in the
        // same order, so the header and the values line up.
        if (module.includeSv.getBooleanValue()) {
            csv.print(",Sv");
        }
        if (module.includeLength.getBooleanValue()) {
            csv.print(",length");
        }
        if (module.includeHeight.getBooleanValue()) {
            csv.print(",height");
        }
        if (module.includeArea.getBooleanValue()) {
            csv.print(",area");
        }
        csv.print('\n');
        // With decimals set to 2, this gives "%.2f".
        String format = "%." + module.decimals.getValue() + "f";
        
        // The date is printed only on the first row of each UTC day; the other rows leave the date
        // column empty.
        AtomicReference<LocalDate> dateOfPreviousPing = new AtomicReference<>();
        datagrams.forEach(r -> {
            LocalDateTime ldt = LocalDateTime.ofInstant(r.getInstant(), ZoneOffset.UTC);
            LocalDate date = ldt.toLocalDate();
            if (!date.equals(dateOfPreviousPing.get())) {
                dateOfPreviousPing.set(date);
                csv.print(AbstractPingAnalysis.dateFormat.format(date));
            }
            csv.print(',');
            csv.print(AbstractPingAnalysis.timeFormat.format(ldt));
            
            if (module.includeSv.getBooleanValue()) {
                csv.print(',');
                // The region's mean Sv is converted with svToLogSv before formatting, while
                // length, height and area are printed as stored.
                csv.print(Utils.removeTrailingZeros(Utils.format(format, PowerData.svToLogSv(r.getValues().getMeanSv()))));
            }
            if (module.includeLength.getBooleanValue()) {
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format(format, r.getValues().length)));
            }
            if (module.includeHeight.getBooleanValue()) {
                csv.print(',');
                // The height column takes the region's maxHeight.
                csv.print(Utils.removeTrailingZeros(Utils.format(format, r.getValues().maxHeight)));
            }
            if (module.includeArea.getBooleanValue()) {
                csv.print(',');
                csv.print(Utils.removeTrailingZeros(Utils.format(format, r.getValues().area)));
            }
            csv.print('\n');
        });
    }

    @Override
    public void flushResult() {
        // Nothing to finalize for region summaries.
    }

    /**
     * Collects accepted region datagrams reported with the current ping.
     */
    @Override
    protected void processPing(Ping ping) {
        // Only datagrams whose isAccepted is true are kept, and one ping can add several.
        ping.getPingItems(RegionInfoDatagram.class)
                .filter(RegionInfoDatagram::isAccepted)
                .forEach(datagrams::add);
    }
    
}
