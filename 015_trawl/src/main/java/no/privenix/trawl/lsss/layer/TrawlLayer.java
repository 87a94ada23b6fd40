package no.privenix.trawl.lsss.layer;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.e.l;
import no.torteno.korona.data.e.q;
import no.torteno.lsss.c.D;
import no.torteno.lsss.c.d.r;
import no.torteno.lsss.c.s;
import no.torteno.tools.i.h;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.context.data.TrawlDataCombiner;
import no.privenix.trawl.lsss.context.data.TrawlPoint;
import no.privenix.trawl.context.data.TrawlSample;

public class TrawlLayer extends no.torteno.lsss.c.d.a.d {

    /**
     * Resolved once, at construction. The cast throws if the lookup does not return a TrawlPlugin.
     */
    private final TrawlDataCombiner data = ((TrawlPlugin) a(TrawlPlugin.class))
            .getContext().getDataCombiner();

    public TrawlLayer(s context, r layer) {
        super(context, layer);
    }

    protected void a(h layers) {
        layers.a(G(), (no.torteno.tools.i.a) data.getUpdates(), N().V());
    }

    // Traces the two depth curves of every sample that falls inside the current map.
    protected D b() {
        no.torteno.korona.data.c.c map = v().q();

        List<TrawlSample> samples = data.getSamples();
        // With no samples, or when map.f() holds, the inherited f is returned and no paths are
        // built.
        if (samples.isEmpty() || map.f()) {
            return f;
        }

        Path2D.Float p1 = new Path2D.Float();
        Path2D.Float p2 = new Path2D.Float();
        no.torteno.tools.r.c.c shape1 = new no.torteno.tools.r.c.b(new no.torteno.tools.r.c.d(p1));
        no.torteno.tools.r.c.c shape2 = new no.torteno.tools.r.c.b(new no.torteno.tools.r.c.d(p2));

        for (TrawlSample sample : samples) {
            // Leading points outside the map are skipped. Once one point maps, the first unmapped
            // point ends this sample, so each sample gives at most one run.
            boolean started = false;
            for (TrawlPoint point : sample.points) {
                double r = q.a(point.time);
                l s = map.b(r, q.c);
                if (s != null) {
                    started = true;

                    float x = O().a(r, q.c);
                    float d1 = map.c().b(point.upperDepth);
                    float d2 = map.c().b(point.lowerDepth);
                    // Upper depth feeds the first curve and lower depth the second, both at the
                    // same x.
                    shape1.a(x, P().b(d1, s));
                    shape2.a(x, P().b(d2, s));
                } else if (started) {
                    // quit
                    break;
                }
            }
            // Runs once per sample, even when none of its points mapped.
            shape1.a();
            shape2.a();
        }

        return new PathPainter(this, p1, p2);
    }
}
