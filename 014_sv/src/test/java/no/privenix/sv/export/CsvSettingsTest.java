/*
 * Checks the CSV written for detections: one row per valid detection, the date only when the UTC
 * date changes, and numbers with at most the chosen number of decimals.
 */
package no.privenix.sv.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;

import org.junit.jupiter.api.Test;

class CsvSettingsTest {

    private static Ping ping(String time, boolean valid, float svDb) {
        Instant instant = Instant.parse(time);
        Ping ping = new Ping(instant);
        // Sv is given in dB and stored linear; the export converts it back, so -58.2 is printed as
        // -58.2.
        ping.addItem(new Detection(instant, ChannelData.toLinear(svDb), 35.5f, 6.2f, 180f, valid));
        return ping;
    }

    @Test
    void writesEachValidDetectionWithTheDateOnceADay() {
        CsvSettings settings = new CsvSettings();
        // With one decimal, -58.2 keeps its decimal, while -61 and 180 print with no trailing
        // zero.
        settings.decimalPlaces.setText("1");
        // Without the length option the header has no length column.
        settings.lengthOption.setFlag(false);

        StringWriter out = new StringWriter();
        // The second detection is invalid and leaves no row; the last one starts a new UTC date,
        // so its row carries the date again.
        settings.createWriter(new DataContext(List.of("T1"))).export(List.of(
                ping("2024-05-01T10:00:01Z", true, -58.2f),
                ping("2024-05-01T10:00:02Z", false, -50f),
                ping("2024-05-01T23:59:59Z", true, -61f),
                ping("2024-05-02T00:00:03Z", true, -60f)), new PrintWriter(out));

        assertEquals("""
                date,time,Sv,height,area
                20240501,100001,-58.2,6.2,180
                ,235959,-61,6.2,180
                20240502,000003,-60,6.2,180
                """, out.toString());
    }
}
