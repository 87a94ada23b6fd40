/*
 * Builds the colour bar through the stubs and checks its tooltip against values recomputed here:
 * the Sv row, the transfer function's alpha at -45 dB rounded as the tooltip rounds it, and the
 * histogram count. The count floors each decibel value of every record of the first ping and keeps
 * those equal to -45, so any value in [-45, -44) falls in the bin.
 */
package no.torteno.promus.lsss.browser.histogram;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.MathUtils;
import stubs.PromusPluginExample;

/**
 * The colour bar (Sv histogram, alpha curve, tooltip) as the host shows it. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class HistogramViewTest {

    @Test
    void theTooltipGivesSvAlphaAndTheHistogramCount(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.ColourBar bar = PromusPluginExample.colourBar(session);
        // The first ping's samples in the 1 dB bin of -45 dB: the hand-made school's among them.
        Ping ping = session.pings().getPing(session.pings().getPingIndices().getFirst());
        long count = 0;
        for (var channel : ping.getRecords()) {
            for (float sv : channel.getDecibelValues()) {
                count += Math.floor(sv) == -45 ? 1 : 0;
            }
        }
        // At least the hand-made school's 16 samples, 4 beams by 4 samples, must be in the bin.
        assertTrue(count >= 16, "count " + count);
        float alpha = session.engine().getViewSettings().getTransferFunction().alphaAt(-45f);
        String tooltip = bar.tooltip();
        assertTrue(tooltip.contains("<td>Sv [dB]</td><td>-45</td>"), tooltip);
        assertTrue(tooltip.contains("<td>Alpha</td><td>" + MathUtils.round(alpha, 1000f) + "</td>"), tooltip);
        assertTrue(tooltip.contains("<td>Histogram count</td><td>" + count + "</td>"), tooltip);
    }
}
