/*
 * Turns the data provider's trawl results into two screen paths that trace each sample's upper and
 * lower depth over time, then wraps them in a StrokedPathsLayer for drawing. The provider is
 * fetched once, in the constructor. b() rebuilds both paths from the current result list on every
 * call. When there is nothing to draw, it returns the inherited value b.
 */
package no.privenix.trawl.lsss.path;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.e.j;
import no.torteno.korona.data.e.n;
import no.torteno.lsss.c.E;
import no.torteno.lsss.c.d.r;
import no.torteno.lsss.c.w;
import no.torteno.tools.g.e;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.data.TrawlDataProvider;
import no.privenix.trawl.data.TrawlDataSet;
import no.privenix.trawl.data.TrawlSample;

public final class GearPathLayer extends no.torteno.lsss.c.d.a.c {

    private final TrawlDataProvider transects;

    public GearPathLayer(w<TrawlPlugin> plugin, r layerOptions) {
        super(plugin, layerOptions);
        transects = plugin.a().getModel().getDataProvider();
    }

    @Override
    protected void a(e commander) {
        commander.a(F(), List.of(transects.getResults(), L().T()));
    }

    @Override
    protected E b() {
        final no.torteno.korona.data.c.c chart = y().s();
        List<TrawlDataSet> resultList = transects.getResults().getValue();
        // Draws nothing, returning b, when there are no results or chart.g() reports true.
        if (resultList.isEmpty() || chart.g()) {
            return b;
        }

        final Rectangle vb = L().I();
        final Path2D.Float upPath = new Path2D.Float();
        final Path2D.Float downPath = new Path2D.Float();
        final no.torteno.tools.p.c.c upper = no.torteno.tools.p.c.c.b(upPath, vb);
        final no.torteno.tools.p.c.c lower = no.torteno.tools.p.c.c.b(downPath, vb);

        for (TrawlDataSet transect : resultList) {
            // set once a sample has fallen inside the chart
            boolean debut = false;
            for (TrawlSample screenSample : transect.samples()) {
                double xv = n.a(screenSample.epochMillis());
                j yv = chart.b(xv, n.c);
                // A null lookup marks a sample outside the chart: for samples out, in, in, out,
                // in, only the middle two are plotted.
                if (yv == null) {
                    // stop at the first sample outside the chart after a visible run
                    if (debut) {
                        break;
                    } else {
                        continue;
                    }
                }
                debut = true;

                float x = M().a(xv, n.c);
                // Each depth goes through chart.d().b, then through N().b with yv, giving the y
                // paired with the shared x.
                float targ0 = chart.d().b(screenSample.upperDepth());
                float targ1 = chart.d().b(screenSample.lowerDepth());
                upper.addPoint(x, N().b(targ0, yv));
                lower.addPoint(x, N().b(targ1, yv));
            }
            // Both builders are flushed at the end of every transect, even one with no visible
            // samples.
            upper.flush();
            lower.flush();
        }

        // Returns b rather than a layer with empty paths if no point was added.
        if (upper.isEmpty() && lower.isEmpty()) {
            return b;
        }

        return new StrokedPathsLayer(this, upPath, downPath);
    }
}
