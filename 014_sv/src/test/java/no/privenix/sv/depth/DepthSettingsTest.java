/*
 * Checks that the depth-bin exporter turns pings into a CSV with a parameter comment line, a
 * header and one row for each group of pings. The settings get an offset parameter file, the bin
 * layout, the ping grouping and the bottom statistics. A writer is then created for a data context
 * naming channel T1, and the exported text is compared as a whole.
 */
package no.privenix.sv.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.computation.offset.OffsetParameters;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DepthSettingsTest {

    private static final Instant T0 = Instant.parse("2024-05-01T10:00:01Z");

    /** Channel 1 with 20 samples 1 m apart: -40 dB above 2 m, -60 dB from 10 to 15 m, -70 dB elsewhere. */
    private static Ping ping(int second, float bottom) {
        Ping ping = new Ping(T0.plusSeconds(second));
        float[] values = new float[20];
        for (int i = 0; i < values.length; i++) {
            // The nested ternary gives samples 0 and 1 a value of -40 dB, samples 10 to 14 a value
            // of -60 dB, and every other sample -70 dB (for example, i = 12 gives -60). toLinear
            // converts each one before it is stored.
            values[i] = ChannelData.toLinear(i < 2 ? -40 : i >= 10 && i < 15 ? -60 : -70);
        }
        ping.addChannel(new ChannelData(1, 38000, 0, 1, values));
        ping.setBottomDepth(1, bottom);
        return ping;
    }

    @Test
    void regularBinsWithBottomStatisticsAndVerticalOffset(@TempDir Path dir) throws Exception {
        Path offsets = dir.resolve("offsets.txt");
        // The file starts with a comment header, then gives T1 a vertical offset of 2 and a
        // horizontal offset of 5. The expected bins reflect the vertical 2 m shift.
        Files.writeString(offsets, "# channel kind metres\nT1 vertical 2\nT1 horizontal 5\n");
        DepthSettings settings = new DepthSettings();
        settings.setParameterFile(OffsetParameters.OFFSET_FILE, offsets);
        settings.depthRangeType.setValue(DepthRangeType.REGULAR);
        // A bin size of 5 and a count of 4 from start 0 give the four header columns mean0-5
        // through mean15-20.
        settings.depthRangeSize.setText("5");
        settings.depthRangeCount.setText("4");
        // With two pings to a row, the first two pings (bottoms 12 and 13) make the first row: min
        // 12, max 13, mean (12 + 13) / 2 = 12.5.
        settings.pingCount.setText("2");
        settings.parameterComment.setFlag(true);
        settings.bottomMin.setFlag(true);
        settings.bottomMax.setFlag(true);
        settings.bottomMean.setFlag(true);

        StringWriter out = new StringWriter();
        // The third ping is built with a bottom of 0, and its row carries empty bottom columns.
        settings.createWriter(new DataContext(List.of("T1")))
                .export(List.of(ping(0, 12), ping(2, 13), ping(4, 0)), new PrintWriter(out));

        // The offset moves the samples 2 m down; the first record ends at the bottom, so its empty last bin is
        // dropped, while the record without a bottom reaches the last bin.
        assertEquals("""
                #PingCount=2,DepthRangeStart=0,DepthRangeSize=5,DepthRangeCount=4
                date,time,bottomMin,bottomMax,bottomMean,mean0-5,mean5-10,mean10-15,mean15-20
                20240501,100001,12,13,12.5,-42,-70,-66
                ,100005,,,,-42,-70,-62,-63
                """, out.toString());
    }
}
