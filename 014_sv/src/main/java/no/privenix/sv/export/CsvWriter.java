/*
 * Collects the valid detections of each ping and writes them as CSV, one row per detection. Each
 * row holds the date, a time truncated to whole seconds and the chosen Sv, length, height and area
 * columns. process only gathers rows, while write prints the header and every gathered row in
 * arrival order. write therefore has to come after the pings have been processed.
 */
package no.privenix.sv.export;

import java.io.PrintWriter;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.MathUtils;
import no.privenix.app.export.csv.ExportSettings;
import no.privenix.app.export.csv.ExportWriter;

class CsvWriter extends ExportWriter {
    private final CsvSettings settings;
    /**
     * Valid detections in arrival order; process fills the list and write reads it.
     */
    private final List<Detection> rows = new ArrayList<>();

    CsvWriter(CsvSettings settings) {
        this.settings = settings;
    }

    @Override
    public void write(PrintWriter writer) {
        writer.print("date,time");
        if (settings.svOption.isTrue()) writer.print(",Sv");
        if (settings.lengthOption.isTrue()) writer.print(",length");
        if (settings.heightOption.isTrue()) writer.print(",height");
        if (settings.areaOption.isTrue()) writer.print(",area");
        writer.print('\n');
        // One format serves all value columns: 2 decimal places gives %.2f, and trailing zeros are
        // then removed.
        var format = "%." + settings.decimalPlaces.getInt() + "f";
        var lastDate = new AtomicReference<LocalDate>();
        rows.forEach(row -> {
            // Times are truncated to whole seconds and shown in UTC.
            var time = ZonedDateTime.ofInstant(row.getTime().truncatedTo(ChronoUnit.SECONDS), ZoneOffset.UTC);
            var date = time.toLocalDate();
            // The date is only written when it changes from the previous row
            if (!date.equals(lastDate.get())) {
                lastDate.set(date);
                writer.print(ExportSettings.DATE_FORMAT.format(date));
            }
            writer.print(',');
            writer.print(ExportSettings.TIME_FORMAT.format(time));
            if (settings.svOption.isTrue()) {
                writer.print(',');
                // Sv goes through ChannelData.toDecibels before formatting; the other shape values
                // are written as they are.
                writer.print(MathUtils.removeTrailingZeros(MathUtils.format(format, ChannelData.toDecibels(row.getSv()))));
            }
            if (settings.lengthOption.isTrue()) {
                writer.print(',');
                writer.print(MathUtils.removeTrailingZeros(MathUtils.format(format, row.getLength())));
            }
            if (settings.heightOption.isTrue()) {
                writer.print(',');
                writer.print(MathUtils.removeTrailingZeros(MathUtils.format(format, row.getHeight())));
            }
            if (settings.areaOption.isTrue()) {
                writer.print(',');
                writer.print(MathUtils.removeTrailingZeros(MathUtils.format(format, row.getArea())));
            }
            writer.print('\n');
        });
    }

    @Override
    public void finish() {
    }

    @Override
    protected void process(Ping data) {
        // Detections that fail isValid are skipped and never appear in the output.
        data.getItems(Detection.class).stream()
                .filter(Detection::isValid)
                .forEach(rows::add);
    }
}
