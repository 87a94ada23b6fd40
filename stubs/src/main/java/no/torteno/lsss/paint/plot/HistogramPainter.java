// Stand-in for the desktop host's histogram of a colour bar: the selected ping's Sv values in 1 dB bins, drawn over
// the colour scale with the transfer function's opacity, and that opacity as a curve.
package no.torteno.lsss.paint.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.view.ViewSettings;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public class HistogramPainter extends Painter {
    private final ViewSettings settings;
    private final Supplier<@Nullable Ping> data;
    private volatile int[] counts = new int[0];
    private volatile float first;

    /**
     * @param owner     the module the histogram is shown in
     * @param selection counted again whenever it fires
     * @param data      the ping counted
     */
    public HistogramPainter(Object owner, ViewSettings settings, EventSource<?> selection,
            Supplier<@Nullable Ping> data) {
        this.settings = settings;
        this.data = data;
        selection.addListener(this::count);
        count();
    }

    private void count() {
        FloatInterval range = settings.getColorScale().getRange();
        float lo = (float) Math.floor(range.lo);
        int[] bins = new int[Math.max(1, (int) Math.ceil(range.hi) - (int) lo + 1)];
        Ping ping = data.get();
        if (ping != null) {
            for (ChannelData channel : ping.getRecords()) {
                for (float sv : channel.getDecibelValues()) {
                    int bin = (int) Math.floor(sv - lo);
                    if (bin >= 0 && bin < bins.length) {
                        bins[bin]++;
                    }
                }
            }
        }
        first = lo;
        counts = bins;
    }

    /** The number of values in the 1 dB bin of the value; 0 outside the scale. */
    public int countAt(float sv) {
        int[] bins = counts;
        int bin = (int) Math.floor(sv - first);
        return bin >= 0 && bin < bins.length ? bins[bin] : 0;
    }

    @Override
    public void paint(Graphics2D g) {
        Rectangle bounds = g.getClipBounds();
        FloatInterval range = settings.getColorScale().getRange();
        int max = 1;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        for (int y = 0; y < bounds.height; y++) {
            float sv = range.hi - (range.hi - range.lo) * y / Math.max(1, bounds.height - 1);
            int alpha = Math.round(255 * settings.getTransferFunction().alphaAt(sv));
            int rgb = settings.getColorScale().getColor(sv) & 0xffffff;
            g.setColor(new Color(rgb | (alpha << 24), true));
            g.drawLine(0, y, bounds.width * countAt(sv) / max, y);
        }
        // The alpha curve: the transfer function's opacity across the width.
        g.setColor(Color.RED);
        for (int y = 1; y < bounds.height; y++) {
            g.drawLine(alphaX(bounds, range, y - 1), y - 1, alphaX(bounds, range, y), y);
        }
    }

    private int alphaX(Rectangle bounds, FloatInterval range, int y) {
        float sv = range.hi - (range.hi - range.lo) * y / Math.max(1, bounds.height - 1);
        return Math.round((bounds.width - 1) * settings.getTransferFunction().alphaAt(sv));
    }
}
