/*
 * Echogram overlay that draws the database's range source as dark green bars, 4 pixels high, along
 * the bottom of the echogram. The visible LSSS ping range is turned into a time range and mapped
 * into the range source's time base, and the range source streams ranges for that window. Each
 * range's ends are mapped back to LSSS time and then to x. The bars are rebuilt when the range
 * source or the echogram area changes.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.geom.Rectangle2D;
import java.time.Instant;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.LsssPlugin;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.database.RangeSource;
import no.torteno.promus.lsss.engine.ping.RangeConverter;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.RangeSet;

import org.jspecify.annotations.Nullable;

public final class TimeRangeOverlay extends BaseEchogramOverlay
{
  private final RangeConverter rangeConverter;

  private final RangeSource rangeSource;

  public TimeRangeOverlay( ModuleInfo<LsssPlugin> moduleInfo, EchogramModule echogramModule )
  {
    super( moduleInfo, echogramModule );
    Engine overlayBase = moduleInfo.plugin().getEngine();
    rangeConverter = overlayBase.getRangeConverter();
    rangeSource = overlayBase.getDatabase().getRangeSource();
  }

  @Override
  protected void onEnable( ListenerRegistry registry )
  {
    registry.add(
      createRecomputeListener(),
      List.of(
        rangeSource.changes(),
        getEchogramModule().echogramArea() ) );
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData()
  {
    RangeSet displayedRanges = rangeSource.getRanges();
    // With no ranges at all, no display data is produced and nothing is drawn.
    if ( displayedRanges.isEmpty() )
    {
      return null;
    }

    float rectHeight = 4f;
    // The bar sits on the module's bottom edge; with a height of 300 it spans y = 296 to 300.
    float rectY = getEchogramModule().getHeight() - rectHeight;

    // The window handed to stream is the visible LSSS time range converted into the other time
    // base, so it matches the times the range source holds.
    List<Rectangle2D.Float> rectangles = displayedRanges
      .stream( rangeConverter.getPingMapping().lsssTimeToOtherTime( getPingSettings().getPingRange().toTimeRange() ) )
      .map( r ->
      {
        float x1 = timeToX( ( Instant ) r.begin() );
        float x2 = timeToX( ( Instant ) r.end() );
        // Width is x2 - x1; a range from x 100 to 130 gives a 30-pixel bar.
        return new Rectangle2D.Float( x1, rectY, x2 - x1, rectHeight );
      } )
      .toList();

    // The stream can yield no ranges for the visible window, so this case also returns null.
    if ( rectangles.isEmpty() )
    {
      return null;
    }

    return new RectangleDisplayData( rectangles );
  }

  /**
   * Maps a time in the range source's time base to LSSS time, then to an echogram x position.
   */
  private float timeToX( Instant time )
  {
    Instant ownTime = rangeConverter.getPingMapping().otherTimeToLsssTime( time );
    return getPingSettings().instantToX( ownTime );
  }
}
