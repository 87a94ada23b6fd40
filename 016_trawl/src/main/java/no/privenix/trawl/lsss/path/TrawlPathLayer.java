package no.privenix.trawl.lsss.path;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.e.j;
import no.torteno.korona.data.e.o;
import no.torteno.lsss.c.B;
import no.torteno.lsss.c.d.a.c;
import no.torteno.lsss.c.d.r;
import no.torteno.lsss.c.q;
import no.torteno.tools.i.g;
import no.torteno.tools.s.c.d;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.service.loader.TrawlDataLoader;
import no.privenix.trawl.service.loader.TrawlDataSet;
import no.privenix.trawl.service.loader.SegmentPoint;

/**
 * Layer used for displaying trawl paths over echograms.
 */
public class TrawlPathLayer extends c {

  private final TrawlDataLoader settings;

  /**
   * Create a new layer with paths based on sample locations.
   *
   * @param plugin the trawl plugin.
   * @param host   the view that this layer should display paths for.
   * @param style  the overlay style of this layer.
   */
  public TrawlPathLayer(TrawlPlugin plugin, q host, r style) {
    super(plugin, host, style);
    settings = plugin.getServices().getData();
  }

  @Override
  protected void a(g group) {
    group.a(E(), settings.getChangeNotifier(), K().U());
  }

  @Override
  protected B a() {
    no.torteno.korona.data.c.c mainCellList = y().s();
    // Read on every call, so the result follows the loader's current data.
    List<TrawlDataSet> trawls = settings.getData();
    if (trawls.isEmpty() || mainCellList.g()) { // No samples to display
      return e;
    }

    Path2D.Float pathLeft = new Path2D.Float();
    Path2D.Float pathRight = new Path2D.Float();

    d leftWriter = d.b(pathLeft);
    d rightWriter = d.b(pathRight);

    for (TrawlDataSet trawl : trawls) {
      boolean validSampleFound = false;
      // Only the first unbroken run of samples that map to the main cell list is drawn; leading
      // unmapped samples are skipped, and everything after the first gap is dropped.
      for (SegmentPoint sample : trawl.samples) {
        double distance = o.a(sample.location);
        j keelDepth;
        if ((keelDepth = mainCellList.b(distance, o.c)) != null) {
          validSampleFound = true;

          // Left and right points share this x, so both paths get equally many points.
          float x = L().a(distance, o.c);
          float dl = mainCellList.d().b(sample.leftDepth);
          float dr = mainCellList.d().b(sample.rightDepth);

          leftWriter.a(x, M().b(dl, keelDepth));
          rightWriter.a(x, M().b(dr, keelDepth));
        } else {
          if (validSampleFound) {
            // The run of valid samples has ended
            break;
          }
        }
      }

      // Runs after every trawl, also when none of its samples was written.
      leftWriter.b();
      rightWriter.b();
    }

    return new PathPainter(this, pathLeft, pathRight);
  }
}
