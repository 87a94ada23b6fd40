/*
 * Collects valid detections from pings and writes them out as CSV, one row per detection and one
 * column per enabled option. processPing appends the valid Detection items of each ping to samples
 * in arrival order, and writeCsv prints a header followed by one row per stored sample. The header
 * and the rows test the four options in the same order (Sv, length, height, area), so each value
 * lands under its own heading. reset clears the stored samples only when getEnabled() returns
 * true.
 */
package no.privenix.remote.export;

import java.io.PrintWriter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.MathUtils;
import no.privenix.remote.analysis.BaseAnalysisModule;

public class ParameterSeriesWriter extends BaseAnalysisModule {
    public final SeparatorParameter settings = SeparatorParameter.line();

    public final BooleanParameter svOption = new BooleanParameter(new ParameterName("Sv"), true, "");
    public final BooleanParameter lengthOption = new BooleanParameter(new ParameterName("Length"), true, "");
    public final BooleanParameter heightOption = new BooleanParameter(new ParameterName("Height"), true, "");
    public final BooleanParameter areaOption = new BooleanParameter(new ParameterName("Area"), true, "");

    /**
     * Written only by processPing and read only by writeCsv; a reset while getEnabled() is false
     * leaves earlier samples in place.
     */
    private final List<Detection> samples = new ArrayList<>();

    @Override
    public void writeCsv(PrintWriter stream) {
        stream.print("time");

        if (svOption.isTrue()) {
            stream.print(",Sv");
        }

        if (lengthOption.isTrue()) {
            stream.print(",length");
        }

        if (heightOption.isTrue()) {
            stream.print(",height");
        }

        if (areaOption.isTrue()) {
            stream.print(",area");
        }

        // Ends the header; no sample row is printed before it, so an empty samples list still
        // yields a header line.
        stream.print('\n');

        samples.forEach(sample -> {
            // Fractional seconds are dropped, so a detection at 12:00:05.7 is written as 12:00:05.
            stream.print(sample.getTime().truncatedTo(ChronoUnit.SECONDS));

            if (svOption.isTrue()) {
                // Only Sv goes through ChannelData.toDecibels before being formatted to one
                // decimal; length, height and area are printed as stored.
                stream.print(MathUtils.format(",%.1f", ChannelData.toDecibels(sample.getSv())));
            }

            if (lengthOption.isTrue()) {
                stream.print(MathUtils.format(",%.1f", sample.getLength()));
            }

            if (heightOption.isTrue()) {
                stream.print(MathUtils.format(",%.1f", sample.getHeight()));
            }

            if (areaOption.isTrue()) {
                stream.print(MathUtils.format(",%.1f", sample.getArea()));
            }

            stream.print('\n');
        });
    }

    @Override
    protected void reset() {
        // The samples survive a reset unless the module is enabled.
        if (getEnabled()) {
            samples.clear();
        }
    }

    protected void processPing(Ping data) {
        for (Detection sample : data.getItems(Detection.class)) {
            // Invalid detections are never stored, so they never reach the CSV.
            if (sample.isValid()) {
                samples.add(sample);
            }
        }
    }
}
