/*
 * Draws the stored time ranges as a thin strip along the bottom of the echogram view. The
 * rectangles are computed once, in the constructor, from the interval set. paint only fills them
 * in the band colour. Each interval's start and end times are converted to pixel x positions
 * through the data source's echogram index and the chart's x axis.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.ui.Painter;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.interval.IntervalSet;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.time.NtTime;

final class BandPainter extends Painter {
    private final List<Rectangle2D> rectangles = new ArrayList<>();

    final TimeBandLayer chart;

    BandPainter(TimeBandLayer chart, IntervalSet ranges) {
        this.chart = chart;

        float height = 4;
        // The strip is 4 pixels high and touches the bottom edge; for a view 300 pixels high it
        // spans y 296 to 300.
        float top = chart.getView().getHeight() - height;

        for (var i : ranges) {
            // Interval bounds are NMT times held as long values.
            float x1 = toPixelX(i.start);
            float x2 = toPixelX(i.end);

            rectangles.add(new Rectangle2D.Float(x1, top, x2 - x1, height));
        }
    }


    /**
     * Converts a time to x in three steps: NMT time to milliseconds, milliseconds to an echogram
     * index, and index to pixel x.
     */
    private float toPixelX(long nmt) {
        nmt = NtTime.toMillis(nmt);

        long index = chart.dataSource.getDataSource().toEchogramIndex(nmt);

        return chart.getXAxis().indexToX(index);
    }


    @Override
    public void paint(Graphics2D g) {
        g.setColor(Colors.BAND_FILL);

        for (Rectangle2D rec : rectangles) {
            g.fill(rec);
        }
    }


}
